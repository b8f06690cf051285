/*
 * Base for expressed genes, transcripts, exons and file-loaded regions: a named region group with
 * bounds, plus three counts (aligned reads, probable mismatches and exclusive reads) that are set
 * directly or incremented one read at a time. Subclasses give the id, type and strand.
 */
package genetics.lib.data.expression.data;

import genetics.lib.data.roi.Region;
import genetics.lib.data.roi.RegionGroup;

public abstract class ExpressedRegionAbstract extends RegionGroup<Region> {

	/**
	 * Separates the transcript name and exon number in ExpressedExon names.
	 */
	public final static char ID_SEPARATOR = ':';
	
	private int probableMismatch;
	private int alignedSequences;
	private int exclusive;

	public ExpressedRegionAbstract(String name, int start, int stop){
		super(start, stop, name);

	}

	public int getAlignedSequences() {
		return alignedSequences;
	}

	public void setAlignedSequences(int alignedSequences) {
		this.alignedSequences = alignedSequences;
	}
	
	public void addAlignedSequence(){
		this.alignedSequences++;
	}

	public int getProbableMismatch() {
		return probableMismatch;
	}

	public void setProbableMismatch(int probableMismatch) {
		this.probableMismatch = probableMismatch;
	}
	
	public void addProblematicSequence(){
		this.probableMismatch++;
	}
	
	/**
	 * Integer division: 250 aligned reads over length 100 gives 2, and under length 100 gives 0. A
	 * length of zero or below returns 0 instead of dividing.
	 */
	public int getNormalizedSequences(){
		int length = this.getSubRegionsLength();
		if(length > 0)
			return getAlignedSequences() / length;
		return 0;
	}

	public  abstract String getId();
	
	public abstract ExpressedRegion.ExpressedRegionType getType();

	@Override
	public String toString() {
		return getName() + " / reads: " + getAlignedSequences();
	}

	public int getExclusiveSequences() {
		return exclusive;
	}

	public void setExclusiveSequences(int exclusive) {
		this.exclusive = exclusive;
	}
	
	public void addExclusiveSequence(){
		this.exclusive++;
	}
	
	public abstract boolean isReverse() ;

}
