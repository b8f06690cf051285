/*
 * Expression counts for one transcript, spanning its bounds and taking its id and strand from it.
 */
package genetics.lib.data.expression.data;

import genetics.lib.data.genes.Transcript;

public class ExpressedTranscript extends ExpressedRegionAbstract {

	private final Transcript transcript;
	
	/**
	 * Name and bounds are copied from the transcript when the object is built.
	 */
	public ExpressedTranscript(Transcript transcript) {
		super(transcript.getName(), transcript.getStart(), transcript.getStop());
		this.transcript = transcript;
	}
	
	public Transcript getTranscript() {
		return transcript;
	}

	@Override
	public String getId() {
		return transcript.getEnsemblId();
	}
	
	@Override
	public ExpressedRegion.ExpressedRegionType getType() {
		return ExpressedRegion.ExpressedRegionType.Transcript;
	}
	
	@Override
	public boolean isReverse() {
		return transcript.isReverse();
	}
}
