/*
 * Expression counts for a single exon of a transcript, spanning the exon's bounds and holding the
 * exon as its only subregion.
 */
package genetics.lib.data.expression.data;

import genetics.lib.data.genes.Transcript;
import genetics.lib.data.roi.Region;

public class ExpressedExon extends ExpressedRegionAbstract {

	private final Transcript transcript;
	private final int exonNumber;
	
	public ExpressedExon(Transcript transcript, int exonNumber, int start, int stop) {
		// The name uses a one-based number while getId uses the zero-based one: exonNumber 0 gives
		// name "NAME:1" and id "ENSID:0".
		super(transcript.getName() + ID_SEPARATOR + (exonNumber + 1), start, stop);
		this.transcript = transcript;
		this.exonNumber	= exonNumber;
		addSubregion(new Region(start, stop));
	}
	
	public Transcript getTranscript() {
		return transcript;
	}

	public int getExonNumber() {
		return exonNumber;
	}

	@Override
	public String getId() {
		return transcript.getEnsemblId() + ":" + exonNumber;
	}
	
	@Override
	public ExpressedRegion.ExpressedRegionType getType() {
		return ExpressedRegion.ExpressedRegionType.Exon;
	}
	
	@Override
	public boolean isReverse() {
		return transcript.isReverse();
	}
}
