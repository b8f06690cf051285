/*
 * Snapshots a stored variant's chromosome name, position, genomic and coding HGVS strings and gene
 * at construction. Later changes to the variant are not reflected here.
 */
package genetics.apps.framework.web.beans;

import genetics.lib.data.variants.VariantStored;

public class StoredVariantContainer {
	private String chromosome;
	private int position;
	private String genomic;
	private String coding;
	private String gene;

	public StoredVariantContainer(VariantStored variant) {
		this.chromosome = variant.getChromosome().getName();
		this.position = variant.getPosition();
		this.genomic = variant.getGenomicHGVS();
		this.coding = variant.getCodingHGVS();
		this.gene = variant.getGene();
	}
	
}
