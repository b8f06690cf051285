package genetics.lib.tools;

/**
 * Is told how far a download has come.
 */
public interface DownloadProgressListener {

	/**
	 * @param percent share of the download done so far, from 0 to 100
	 */
	public void updateDownloadProgress(int percent);
}
