package genetics.apps.gnaty.anomalies;

/**
 * Anomaly files as AnomaliesReader reads them: a "#version=" line, then one tab-separated record
 * per anomaly.
 */
public class AnomalyWriter {

	/**
	 * Format version of the anomaly files; files with an older "#version=" line are not read.
	 */
	public static final int FILE_VERSION = 1;

}
