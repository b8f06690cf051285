/*
 * Collects occurrences of one variant across projects, patients and alignments, storing each with
 * its source labels in the order added. addVariant does not check equality itself; isSameVariant
 * compares a candidate against the first stored entry, and getVariant returns that entry.
 * Frequency, minor allele frequency and type are read across all entries.
 */
package genetics.lib.algos.variants;

import genetics.lib.data.variants.VariantStored;
import genetics.lib.resources.variants.data.VariantGensearch;

import java.util.ArrayList;
import java.util.List;

public class MergedComparedVariant {
	private static class VariantBean {
		private final VariantStored variant;
		private final String project;
		private final String patient;
		private final String alignment;

		public VariantBean(final VariantStored variant, final String project, final String patient, final String alignment) {
			this.variant = variant;
			this.project = project;
			this.patient = patient;
			this.alignment = alignment;
		}
	}

	private final List<VariantBean> variants;

	public MergedComparedVariant() {
		variants = new ArrayList<VariantBean>();
	}

	public void addVariant(final VariantStored variant, final String project, final String patient, final String alignment) {
		final VariantBean bean = new VariantBean(variant, project, patient, alignment);
		variants.add(bean);
	}

	/**
	 * Returns the frequency from the first entry whose patient equals patientId, or -1 when no
	 * entry matches.
	 */
	public double getFrequency(final String patientId) {
		for (final VariantBean bean : variants) {
			if (bean.patient.equals(patientId)) {
				return bean.variant.getFrequency();
			}
		}
		return -1;
	}

	/**
	 * Takes the largest minor allele frequency over all entries, starting from -1 so that an empty
	 * list returns -1.
	 */
	public double getMAF() {
		double maf = -1;
		for (final VariantBean bean : variants) {
			if (bean.variant.getMinorAlleleFrequency() > maf) {
				maf = bean.variant.getMinorAlleleFrequency();
			}
		}
		return maf;
	}

	/**
	 * Starts at Undefined and takes the first type seen. Once two entries disagree the result
	 * becomes null and stays null, while an entry reporting Undefined lets the next entry's type
	 * replace it. An empty list returns Undefined.
	 */
	public VariantGensearch.MarkedType getType() {
		VariantGensearch.MarkedType type = VariantGensearch.MarkedType.Undefined;
		for (final VariantBean bean : variants) {
			final VariantStored stored = bean.variant;
			if (type == VariantGensearch.MarkedType.Undefined) {
				type = stored.getType();
			} else if (type != stored.getType()) {
				type = null;
			}
		}

		return type;
	}

	public VariantStored getVariant() {
		if (variants.size() == 0) {
			return null;
		}
		return variants.get(0).variant;
	}

	/**
	 * An empty group accepts any variant; otherwise equality is checked only against the first
	 * entry.
	 */
	public boolean isSameVariant(final VariantStored variant) {
		if (variants.size() == 0) {
			return true;
		}
		final VariantStored thisV = variants.get(0).variant;
		return thisV.equals(variant);
	}
}
