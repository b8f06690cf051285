/*
 * Expression counts for a gene, identified by its Ensembl id and taking its strand from the gene.
 */
package genetics.lib.data.expression.data;

import genetics.lib.data.genes.Gene;
import genetics.lib.data.genes.Transcript;
import genetics.lib.data.roi.Region;

import java.util.List;

public class ExpressedGene extends ExpressedRegionAbstract {
	
	private final Gene gene;
	
	public ExpressedGene(Gene gene) {
		// The gene is passed as the region too, so its own bounds are used.
		this(gene, gene);
	}

	public ExpressedGene(Gene gene, Region region) {
		super(gene.getName(), region.getStart(), region.getStop());
		this.gene = gene;
	}
	
	/**
	 * Takes the smallest start and largest stop, e.g. transcripts 100–500 and 300–900 give
	 * 100–900. An empty list yields start Integer.MAX_VALUE and stop 0.
	 */
	public static Region getCoveredRegion(List<Transcript> transcripts){
		int start	= Integer.MAX_VALUE;
		int stop	= 0;
		for(Transcript transcript : transcripts){
			start	= Math.min(start, transcript.getStart());
			stop	= Math.max(stop, transcript.getStop());
		}
		return new Region(start, stop);
	}
	
	public Gene getGene() {
		return gene;
	}

	@Override
	public String getId() {
		return gene.getEnsemblId();
	}

	@Override
	public ExpressedRegion.ExpressedRegionType getType() {
		return ExpressedRegion.ExpressedRegionType.Gene;
	}
	
	@Override
	public boolean isReverse() {
		return gene.isReverse();
	}
}
