package genetics.lib.data.nat;

/**
 * Receives the error output of an application started by the {@link ApplicationLauncher}.
 */
public interface ApplicationListener
{
	/**
	 * Called for every line the application writes to its error output.
	 */
	public void readLine(String line);
}
