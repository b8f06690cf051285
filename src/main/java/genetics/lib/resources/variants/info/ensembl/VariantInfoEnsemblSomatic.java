package genetics.lib.resources.variants.info.ensembl;

import genetics.lib.resources.genome.Chromosome;

/**
 * Ensembl Biomart source of somatic variants (e.g. COSMIC). Uses the somatic dataset, which has
 * no clinical significance.
 */
public class VariantInfoEnsemblSomatic extends VariantInfoEnsembl {

	public VariantInfoEnsemblSomatic(Chromosome chromosome) {
		super(chromosome);
	}

	@Override
	protected String getDataSetName() {
		return super.getDataSetName() + "_som";
	}

	@Override
	protected boolean clinicalPredictionPresent() {
		return false;
	}

	@Override
	public String getName() {
		return "Ensembl somatic";
	}

	@Override
	public byte getId() {
		return 1;
	}
}
