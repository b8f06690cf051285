package genetics.lib.data.nat;

import java.io.File;

/**
 * Helpers for native programs run through the {@link ApplicationLauncher}.
 */
public class NativeApplication
{

	/**
	 * A command holding a path is looked up as that file. A bare name is looked up in every folder
	 * of the PATH environment variable.
	 * 
	 * @return <code>true</code> if the command names an executable file
	 */
	public static boolean isCommandAvailable(String command)
	{
		File file = new File(command);
		if (command.indexOf('/') >= 0 || command.indexOf(File.separatorChar) >= 0)
		{
			return file.isFile() && file.canExecute();
		}

		String path = System.getenv("PATH");
		if (path == null)
		{
			return false;
		}
		for (String folder : path.split(File.pathSeparator))
		{
			if (folder.isEmpty())
			{
				continue;
			}
			File candidate = new File(folder, command);
			if (candidate.isFile() && candidate.canExecute())
			{
				return true;
			}
		}
		return false;
	}
}
