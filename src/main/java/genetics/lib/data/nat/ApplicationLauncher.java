/*
 * Runs an external command as a child process and drains its standard output and standard error on
 * helper threads so the child does not stall on a full pipe. start launches the process and
 * releases a semaphore so that a caller blocked in getOutputStream on another thread can then
 * write to the child's stdin. Standard output goes to a file or is discarded, and stderr goes to
 * listeners, to a file, or to a returned string. The setters take effect only if called before
 * start, which blocks until the child exits and then records its exit value.
 */
package genetics.lib.data.nat;

import genetics.lib.tools.Cache;
import genetics.lib.tools.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class ApplicationLauncher
{

	private String[] command;
	private Process process = null;
	private List<ApplicationListener> listeners = new ArrayList<ApplicationListener>();

	private File output = null;
	private File outputError = null;
	private boolean returnErrors;

	/**
	 * Null makes exec inherit this JVM's environment unchanged; setPath fills it with a full copy.
	 */
	private String[] envVariables = null;
	
	/**
	 * Stays Integer.MAX_VALUE until start completes, including when launching throws.
	 */
	private int exitValue = Integer.MAX_VALUE;

	
	public ApplicationLauncher(String[] command)
	{
		this.command = command;
	}

	/**
	 * Rebuilds the list from System.getenv on every call, so repeated calls do not stack paths;
	 * e.g. PATH=/usr/bin plus /opt/tool gives PATH=/usr/bin:/opt/tool on Unix, and a missing PATH
	 * is added as the last entry.
	 */
	public void setPath(String path)
	{
		Map<String, String> env = System.getenv();
		boolean hasPath = env.containsKey("PATH");

		int size = env.size();
		if (!hasPath)
		{
			size += 1;
		}
		envVariables = new String[size];

		String[] keys = env.keySet().toArray(new String[0]);
		for (int i = 0; i < env.size(); ++i)
		{
			String var = env.get(keys[i]);
			if (keys[i].equals("PATH"))
			{
				var += File.pathSeparator + path;
			}
			envVariables[i] = keys[i] + "=" + var;
		}
		if (!hasPath)
		{
			envVariables[env.size()] = "PATH=" + path;
		}
	}

	/**
	 * Hands each stderr line to every listener in order; with an empty list it only drains the
	 * stream, and any read error silently ends the loop.
	 */
	private static class ApplicationErrorOutputThread implements Runnable
	{
		private Process process;
		private List<ApplicationListener> listeners;

		public ApplicationErrorOutputThread(Process process,
				List<ApplicationListener> listeners)
		{
			this.process = process;
			this.listeners = listeners;
		}

		@Override
		public void run()
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(
					process.getErrorStream()));
			try
			{
				String line;
				while ((line = in.readLine()) != null)
				{
					for (ApplicationListener listener : listeners)
					{
						listener.readLine(line);
					}
				}
				in.close();
			}
			catch (Exception e)
			{

			}
		}
	}

	private static class ApplicationOutputThread implements Runnable
	{
		private Process process = null;
		private File output = null;

		public ApplicationOutputThread(Process process, File output)
		{
			this.process = process;
			this.output = output;
		}

		@Override
		public void run()
		{
			// With no output file, lines are still read and dropped so the child never blocks
			// writing stdout.
			if (output != null)
			{
				try
				{
					Cache.copy(process.getInputStream(), new FileOutputStream(
							output), null, -1);
				}
				catch (Exception e)
				{
					Utils.logException(e);
				}
			}
			else
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(
						process.getInputStream()));
				try
				{
					while (in.readLine() != null)
					{
					}
					;
					in.close();
				}
				catch (IOException e)
				{
					Utils.logException(e);
				}
			}
		}
	}

	public void setOutputFile(File output)
	{
		this.output = output;
	}

	public void setOutputErrorFile(File outputError)
	{
		this.outputError = outputError;
	}

	public String getCommandString()
	{
		String temp = "";
		for (String part : command)
		{
			temp += part + " ";
		}
		return temp;
	}

	/**
	 * Starts with no permits, so getOutputStream waits until start has either created the process
	 * or failed to.
	 */
	private Semaphore outputSemaphore = new Semaphore(0);

	/**
	 * Returns null when launching failed; start releases a single permit, so only one caller gets
	 * through for each start.
	 */
	public OutputStream getOutputStream() throws InterruptedException
	{
		outputSemaphore.acquire();
		if (process != null)
		{
			return process.getOutputStream();
		}
		return null;
	}

	public String start()
	{
		String errors = null;
		boolean released = false;
		try
		{
			process = Runtime.getRuntime().exec(command, envVariables);
			// Released before any reading so a writer thread can feed stdin while this thread
			// drains output.
			outputSemaphore.release();
			released = true;

			Thread errorThread = null;
			// A reader thread is used whenever listeners exist, in which case the error file and
			// returnErrors are ignored, or when stderr would otherwise go nowhere and must still
			// be drained.
			if (listeners.size() > 0 || (outputError == null && !returnErrors))
			{
				errorThread = new Thread(
						new ApplicationErrorOutputThread(process, listeners));
				errorThread.start();
			}
			Thread outputThread = new Thread(new ApplicationOutputThread(
					process, output));
			outputThread.start();
			// Without listeners, stderr is handled on the calling thread: a file if set, else
			// returned as text if requested. Otherwise errorThread reads it.
			if (errorThread == null && outputError != null)
			{
				Cache.copy(process.getErrorStream(),
						new FileOutputStream(outputError), null, -1);
			}
			else if (errorThread == null && returnErrors)
			{
				errors = getErrors();
			}
			outputThread.join();
			if (errorThread != null)
			{
				errorThread.join();
			}
			// Both readers are joined first, so all output has been consumed before waiting;
			// exitValue is only valid after waitFor.
			process.waitFor();

			process.destroy();
			
			exitValue = process.exitValue();
		}
		catch (Exception e)
		{
			Utils.logException(e);
			if (!released)
			{
				outputSemaphore.release();
			}
		}
		// Null unless returnErrors is set with no error file and no listeners, or when launching
		// failed.
		return errors;
	}

	/**
	 * Joins stderr lines with a trailing newline each; a read error ends reading and returns what
	 * was collected so far.
	 */
	private String getErrors()
	{
		String errors = "";
		BufferedReader in = new BufferedReader(new InputStreamReader(process.getErrorStream()));
		try
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				errors = errors + line + "\n";
			}
		}
		catch (Exception e)
		{}
		finally
		{
			try
			{in.close();}
			catch (IOException e){}
		}
		return errors;
	}

	/**
	 * A delay of zero destroys at once; an interrupted sleep is printed and the process is still
	 * destroyed. Does nothing before start has created a process.
	 */
	public void killApplication(int delay)
	{
		if (process != null)
		{
			try
			{
				Thread.sleep(delay);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			process.destroy();
		}
	}

	public void addErrorOutputListener(ApplicationListener listener)
	{
		if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	public void setReturnErrors(boolean returnErrors)
	{
		this.returnErrors = returnErrors;
	}
	
	public int getExitValue() {
		return exitValue;
	}
}
