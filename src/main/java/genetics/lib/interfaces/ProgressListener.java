package genetics.lib.interfaces;

/**
 * Receives progress, completion and failure callbacks from a job run by the source object.
 */
public interface ProgressListener<E> {

	/**
	 * @param source the job that made progress
	 * @param progress percentage done, from 0 to 100
	 */
	public void progressChanged(E source, int progress);

	public void jobFinished(E source);

	public void jobFailed(E source, String error);
}
