package genetics.lib.resources.phenotypes;

import genetics.lib.data.genes.Gene;

import java.util.List;

/**
 * Source of phenotypes that can be associated with genes. Use
 * {@link PhenotypeProviderFactory} to get the provider matching a species.
 */
public interface PhenotypeProvider {

	/**
	 * Sets the phenotypes known for the gene; genes without phenotypes are left unchanged.
	 * @param gene gene to annotate
	 */
	void annotateGene(Gene gene);

	/**
	 * @return true if any phenotype is known
	 */
	boolean hasPhenotypes();

	/**
	 * @return name (and version) of the source of the phenotypes
	 */
	String getPhenotypeSource();

	/**
	 * @return all known phenotypes
	 */
	List<Phenotype> getPhenotypes();
}
