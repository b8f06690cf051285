package genetics.apps.framework.gui.tools.compare.coverage.dialogs;

import genetics.apps.framework.data.internal.patients.Patient;

/**
 * Coverage comparison report.
 */
public class CoverageReport {

	/**
	 * A sample used in a CNV comparison: its patient and the number of reads it holds.
	 */
	public static class CNVSource {

		private final Patient patient;
		private final long totalReads;

		public CNVSource(Patient patient, long totalReads) {
			this.patient = patient;
			this.totalReads = totalReads;
		}

		public Patient getPatient() {
			return patient;
		}

		public long getTotalReads() {
			return totalReads;
		}
	}
}
