package genetics.lib.resources.phenotypes;

import genetics.lib.data.genes.Gene;

import java.util.ArrayList;
import java.util.List;

/**
 * A provider without any phenotypes, used for species without a phenotype source or when loading
 * the source failed.
 */
public class FakePhenotypeProvider implements PhenotypeProvider {

	@Override
	public void annotateGene(Gene gene) {
	}

	@Override
	public boolean hasPhenotypes() {
		return false;
	}

	@Override
	public String getPhenotypeSource() {
		return "None";
	}

	@Override
	public List<Phenotype> getPhenotypes() {
		return new ArrayList<Phenotype>();
	}
}
