package genetics.apps.framework.gui.tools.variants.merged;

import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.variants.data.VariantGensearch;

import java.util.ArrayList;
import java.util.List;

/**
 * One variant as found in several patients, with each patient's own call.
 * 
 * @param <V> type of the variants
 */
public class GroupedVariant<V extends VariantGensearch> {

	/**
	 * Indexed by patient; null where the patient has no call for the variant.
	 */
	private final List<V> variants = new ArrayList<>();
	private V defaultVariant;

	/**
	 * @param patients number of patients; they are addressed by index from 0
	 */
	public GroupedVariant(int patients) {
		for (int i = 0; i < patients; i++) {
			variants.add(null);
		}
	}

	/**
	 * Sets the call of a patient. The first call set also becomes the default variant, which
	 * describes the group.
	 */
	public void setVariant(int patient, V variant) {
		variants.set(patient, variant);
		if (defaultVariant == null) defaultVariant = variant;
	}

	/**
	 * @return the call of the patient, or null
	 */
	public V getVariant(int patient) {
		return variants.get(patient);
	}

	public int getPatientCount() {
		return variants.size();
	}

	public V getDefaultVariant() {
		return defaultVariant;
	}

	public Chromosome getChromosome() {
		return defaultVariant.getChromosome();
	}
}
