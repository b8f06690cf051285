/*
 * Holds an expressed region loaded from a file, with its id and subregion length stored directly
 * instead of derived, and optional links to a gene, transcript and alignment. Counts are
 * normalised against the sample's total reads as RPKM or CPM.
 */
package genetics.lib.data.expression.data;

import genetics.apps.framework.data.internal.patients.ngs.ReferenceAlignment;
import genetics.lib.data.genes.Gene;
import genetics.lib.data.genes.Transcript;
import genetics.lib.resources.genome.Chromosome;

public class ExpressedRegion extends ExpressedRegionAbstract {

	/**
	 * The one-char id is what the binary format stores; getById maps any unknown char to Gene.
	 */
	public static enum ExpressedRegionType {
		Gene("Gene", 'G') , Transcript("Transcript", 'T'), Exon("Exon", 'E') ;

		private final String name;
		private final char id;
		
		private ExpressedRegionType(String name, char id) {
			this.name	= name;
			this.id		= id;
		}

		@Override
		public String toString() {
			return name;
		}

		public char getId() {
			return id;
		}
		
		public static ExpressedRegionType getById(char id){
			for(ExpressedRegionType type : values())
				if(type.id == id)
					return type;
			
			return Gene;
		}
	}

	private String id;
	/**
	 * Returned by getSubRegionsLength and used as the length in the RPKM formula.
	 */
	private int length;
	private final ExpressedRegionType type;
	private Chromosome chromosome;
	private boolean onRoI;
	private Gene gene;
	private Transcript transcript;
	private final long totalReads;
	private ReferenceAlignment alignment;


	public ExpressedRegion(ExpressedRegionType type, Chromosome chromosome, String name, int start, int stop, long totalReads){
		super(name, start, stop);
		this.type		= type;
		this.chromosome	= chromosome;
		this.totalReads = totalReads;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getSubRegionsLength(){
		return length;
	}

	public void setSubRegionsLength(int length) {
		this.length = length;
	}

	public ExpressedRegionType getType() {
		return type;
	}

	/**
	 * A linked transcript wins; otherwise the gene's selected transcript is used if the index is
	 * non-negative and the gene has transcripts; otherwise Other.
	 */
	public Transcript.Type getCodingType(){
		if(transcript != null)
			return transcript.getType();
		if(gene != null && gene.getSelectedTranscriptIndex() >= 0 && gene.getTranscripts() > 0)
			return gene.getTranscript(gene.getSelectedTranscriptIndex()).getType();
		return Transcript.Type.Other;
	}

	/**
	 * Uses the linked gene's chromosome when the stored one is not valid.
	 */
	public Chromosome getChromosome(){
		if(!chromosome.isValid() && gene != null)
			return gene.getChromosome();
		return chromosome;
	}

	public boolean isOnRoI() {
		return onRoI;
	}

	public void setOnRoI(boolean onRoI) {
		this.onRoI = onRoI;
	}
	public Gene getGene() {
		if(gene == null && transcript != null)
			return transcript.getGene();
		return gene;
	}
	/**
	 * Setting a non-null gene also replaces the chromosome with the gene's.
	 */
	public void setGene(Gene gene) {
		this.gene = gene;
		if(gene != null)
			this.chromosome	= gene.getChromosome();
	}

	/**
	 * For transcripts and exons, everything after the last '-' is dropped, e.g. "ABC1-201" gives
	 * "ABC1"; a name with no '-' comes back whole.
	 */
	public String getGeneName(){
		if(type == ExpressedRegionType.Gene)
			return getName();
		if(type == ExpressedRegionType.Transcript || type == ExpressedRegionType.Exon){
			String temp	= getName();
			int index = temp.lastIndexOf('-');
			if(index >= 0)
				return temp.substring(0, index);
			return temp;
		}
		return null;
	}
	
	public ReferenceAlignment getAlignment() {
		return alignment;
	}

	public void setAlignment(ReferenceAlignment alignment) {
		this.alignment = alignment;
	}
	
	/**
	 * Reads per kilobase per million reads: 500 reads, length 2000 and 10,000,000 total give 500 /
	 * (2 × 10) = 25. A zero length or total gives infinity or NaN, since this is double division.
	 */
	protected double calculateRPKM(long reads){
		double rpkm		= reads / ((this.getSubRegionsLength() / 1000.0)  * (totalReads / 1000000.0));
		return	rpkm;
	}

	/**
	 * Counts per million: 200 aligned of 4,000,000 total gives 50.
	 */
	public double getCPM(){
		return (double)1000000 / ((double) totalReads) * (double)this.getAlignedSequences();
	}

	public long getTotalReads() {
		return totalReads;
	}

	public double getRPKM(){
		return calculateRPKM(getAlignedSequences());
	}

	/**
	 * The same RPKM after removing the probable mismatches from the aligned count.
	 */
	public double getRPKMCorrected(){
		return calculateRPKM(getAlignedSequences() - getProbableMismatch());
	}
	
	public String getBestCodingType(){
		if(getType() == ExpressedRegionType.Transcript){
			
		}
		return "";
	}

	/**
	 * Adds the id to the parent hash, matching equals, which also compares the id.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		ExpressedRegion other = (ExpressedRegion) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}


	/**
	 * The gene's strand wins over the transcript's; with neither linked, the region counts as
	 * forward.
	 */
	@Override
	public boolean isReverse() {
		if(gene != null)
			return gene.isReverse();
		if(transcript != null)
			return transcript.isReverse();
		return false;
	}
}
