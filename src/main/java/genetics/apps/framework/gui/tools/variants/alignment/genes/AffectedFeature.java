package genetics.apps.framework.gui.tools.variants.alignment.genes;

import genetics.lib.tools.variants.VariantTools;

import java.util.ArrayList;
import java.util.List;

/**
 * A feature, such as a gene, with the consequences of the variants found in it for each patient.
 * 
 * @param <T> type of the feature
 */
public class AffectedFeature<T> {

	private final T feature;
	private final List<List<VariantTools.ConsequenceType>> consequences = new ArrayList<>();

	/**
	 * @param feature affected feature
	 * @param patients number of patients; they are addressed by index from 0
	 */
	public AffectedFeature(T feature, int patients) {
		this.feature = feature;
		for (int i = 0; i < patients; i++) {
			consequences.add(new ArrayList<VariantTools.ConsequenceType>());
		}
	}

	public T getGene() {
		return feature;
	}

	public int getPatients() {
		return consequences.size();
	}

	/**
	 * Adds the consequence of a variant of a patient; every consequence is kept once.
	 */
	public void addConsequence(int patient, VariantTools.ConsequenceType consequence) {
		List<VariantTools.ConsequenceType> list = consequences.get(patient);
		if (!list.contains(consequence)) list.add(consequence);
	}

	/**
	 * Consequences of the patient in the order they were added; empty if there are none.
	 */
	public List<VariantTools.ConsequenceType> getConsequences(int patient) {
		return consequences.get(patient);
	}
}
