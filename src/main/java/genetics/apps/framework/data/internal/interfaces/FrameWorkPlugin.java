package genetics.apps.framework.data.internal.interfaces;

import genetics.apps.framework.data.internal.config.FrameWorkConfig;
import genetics.lib.interfaces.ProgressListener;

/**
 * A task of the framework (alignment, variant scan, coverage, ...) that runs as a job and reports
 * its progress to listeners.
 */
public interface FrameWorkPlugin {

	/**
	 * @param config configuration with the paths of external tools
	 * @return true if the plugin can run with this configuration
	 */
	public boolean isAvailable(FrameWorkConfig config);

	/**
	 * Runs the task in the calling thread and reports the end through the listeners.
	 */
	public void runJob();

	public void pauseJob();

	public void resumeJob();

	public void stopJob();

	/**
	 * @return name of the task
	 */
	public String getName();

	/**
	 * @return name of the data the task works on (e.g. the patient), "" if none
	 */
	public String getContextName();

	public void addJobProgressListener(ProgressListener<FrameWorkPlugin> listener);
}
