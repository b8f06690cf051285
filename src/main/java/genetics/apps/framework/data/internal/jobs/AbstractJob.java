package genetics.apps.framework.data.internal.jobs;

import genetics.apps.framework.data.internal.interfaces.FrameWorkPlugin;
import genetics.lib.interfaces.ProgressListener;
import genetics.lib.tools.Utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the framework jobs. A subclass does its work in runJob, reports progress with
 * setProgress and ends with either finished or failed, which inform the listeners.
 */
public abstract class AbstractJob implements FrameWorkPlugin {

	/** Set by subclasses once the job has all input it needs */
	protected boolean valid = false;

	/** Set by stopJob; runJob checks it to end early */
	protected volatile boolean stop = false;

	private final List<ProgressListener<FrameWorkPlugin>> listeners = new CopyOnWriteArrayList<ProgressListener<FrameWorkPlugin>>();

	private volatile String failMessage = null;

	@Override
	public void addJobProgressListener(ProgressListener<FrameWorkPlugin> listener) {
		listeners.add(listener);
	}

	/**
	 * @param progress percentage done, from 0 to 100
	 */
	protected void setProgress(int progress) {
		for (ProgressListener<FrameWorkPlugin> listener : listeners) {
			listener.progressChanged(this, progress);
		}
	}

	/**
	 * Ends the job successfully.
	 */
	protected void finished() {
		setProgress(100);
		for (ProgressListener<FrameWorkPlugin> listener : listeners) {
			listener.jobFinished(this);
		}
	}

	/**
	 * Ends the job with an error.
	 * @param error message shown to the user
	 */
	protected void failed(String error) {
		failMessage = error;
		for (ProgressListener<FrameWorkPlugin> listener : listeners) {
			listener.jobFailed(this, error);
		}
	}

	/**
	 * @return message of the failure, null if the job did not fail
	 */
	public String getFailMessage() {
		return failMessage;
	}

	/**
	 * Adds a line to the log of the job.
	 * @param text line to log
	 */
	protected void appendLog(String text) {
		Utils.info(getName() + ": " + text);
	}

	/**
	 * Jobs that can not pause keep running.
	 */
	@Override
	public void pauseJob() {
	}

	@Override
	public void resumeJob() {
	}

	@Override
	public void stopJob() {
		stop = true;
	}
}
