package genetics.apps.framework.gui.tools.variants.merged.affectedgenes;

import genetics.lib.data.genes.Gene;
import genetics.lib.tools.variants.Consequence;

/**
 * A gene with the worst consequence of the variants each patient has in it.
 */
public class AffectedGene {

	private final Gene gene;
	/**
	 * Indexed by patient; null where the patient has no variant in the gene.
	 */
	private final Consequence[] consequences;

	public AffectedGene(Gene gene, int totalPatients) {
		this.gene = gene;
		this.consequences = new Consequence[totalPatients];
	}

	public Gene getGene() {
		return gene;
	}

	public int getTotalPatientCount() {
		return consequences.length;
	}

	/**
	 * Adds the consequence of a variant of a patient. Only the most severe consequence of each
	 * patient is kept.
	 */
	public void addConsequence(int patient, Consequence consequence) {
		if (consequence == null) return;
		Consequence current = consequences[patient];
		if (current == null || consequence.getType().severity > current.getType().severity) {
			consequences[patient] = consequence;
		}
	}

	/**
	 * @return the most severe consequence of the patient, or null
	 */
	public Consequence getConsequence(int patient) {
		return consequences[patient];
	}
}
