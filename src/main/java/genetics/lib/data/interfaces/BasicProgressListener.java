package genetics.lib.data.interfaces;

/**
 * Is told how far a long running task has come.
 */
public interface BasicProgressListener {

	/**
	 * @param progress share of the work done so far, from 0.0 to 1.0
	 */
	public void setProgressChanged(double progress);
}
