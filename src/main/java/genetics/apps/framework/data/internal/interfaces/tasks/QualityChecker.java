package genetics.apps.framework.data.internal.interfaces.tasks;

import genetics.apps.framework.data.external.quality.RawDataReaderQualityChecker;

/**
 * Quality check of raw read data.
 */
public interface QualityChecker {

	/**
	 * @return overrepresented KMers at the start of the reads
	 */
	public RawDataReaderQualityChecker.KMer[] getStartingKMers();

	/**
	 * @return overrepresented KMers at the end of the reads
	 */
	public RawDataReaderQualityChecker.KMer[] getEndingKMers();
}
