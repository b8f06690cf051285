package genetics.apps.gnaty.caller;

import genetics.apps.gnaty.common.QualityContainer;
import genetics.lib.data.alignments.Quality;
import genetics.lib.data.reference.fasta.FastaSequential;
import genetics.lib.tools.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * This class publishes reference information about current sub-region to {@link SequentialVariantDetector}.
 * <br/>
 * It uses a sequential reference reader to read more complex references without indices.
 */
public class SequentialVariantReference implements Runnable {

	private final BlockingQueue<QualityContainer> out;
	private final List<BlockingQueue<ReferenceStepContainer[]>> in;
	/**
	 * Holds one pending batch per input queue. Every input must deliver a batch before a pass
	 * runs, but only the batch of input 0 is consumed and replaced.
	 */
	private List<ReferenceStepContainer[]> lastStep = new ArrayList<ReferenceStepContainer[]>();

	private final FastaSequential reference;

	private int referenceOffset = 0;

	/**
	 * @param fasta reference file containing the sub-region
	 * @param chromosome region chromosome
	 * @param gene region gene
	 * @throws IOException is thrown if reference could not be read
	 */
	public SequentialVariantReference(final List<BlockingQueue<ReferenceStepContainer[]>> in, final BlockingQueue<QualityContainer> out, final String fasta, final String chromosome, final String gene) throws IOException{
		this.reference = this.getReference(fasta, chromosome, gene);

		this.out = out;
		this.in = in;
	}

	private final FastaSequential getReference(final String fasta, final String chromosome, final String gene) throws IOException{
		return new FastaSequential(fasta, chromosome, gene);
	}

	
	
	/**
	 * @param referenceOffset has to be < current read position
	 */
	public void setReferenceOffset(final int referenceOffset) {
		this.referenceOffset = referenceOffset;
	}

	@Override
	public void run() {
		boolean[] poisonPill = new boolean[this.in.size()];
		int poisonPills = 0;
		boolean error = false;
		
		for(int i=0; i<this.in.size(); i++){
			this.lastStep.add(null);
		}
		
		while(poisonPills < poisonPill.length && !error && !Thread.currentThread().isInterrupted()){
			try{
				
				for(int i=0; i<this.in.size(); i++){
					if(this.lastStep.get(i) == null){
						this.lastStep.set(i, this.in.get(i).take());
					}
				}
				
				final ReferenceStepContainer[] qualities = this.lastStep.get(0);
				this.lastStep.set(0, null);

				// An empty array from input 0 is the end marker and stops the loop.
				if(qualities.length == 0){
					poisonPills = poisonPill.length;
					continue;
				}
				
				for(final ReferenceStepContainer q : qualities){
					handleReference(q.getQuality(), q.getStart(), q.getStop());
				}

			} catch (final InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch(final IOException e){
				Utils.logException(e);
				// An I/O error stops the loop, and the end marker is still sent below.
				error = true;
			}
		}

		if(!Thread.currentThread().isInterrupted()){
			// Poison Pill
			try {
				// A start of -1 is the end marker that SequentialVariantDetector checks for.
				this.out.put(new QualityContainer(null, null, -1));
			} catch (final InterruptedException e) {
			}
		}

	}
	
	/**
	 * Reads the reference bases of the given range and publishes them together with the qualities.
	 * @param start first position of the range
	 * @param end position after the range
	 */
	public void handleReference(final Quality[] qualities, final int start, final int end) throws IOException, InterruptedException{

		// The sequential reader only moves forward, so a start before its current position
		// restarts it. The skip below is computed from the reader's position after the reset.
		if(start < this.reference.getPosition() + this.referenceOffset){
			this.reference.reset();
		}
		// Example: reader at 1000, offset 0 and start 1200 skips 200 bases, then reads end-start
		// bases.
		final int skip = (start) - (this.reference.getPosition() + this.referenceOffset);

		this.reference.skipBases(skip);
		final byte[] referenceArray = this.reference.getNextBasesArray(end-start);
		// Qualities go in as set 0, which the detector reads with getQualities(0).
		this.out.put(new QualityContainer(referenceArray, new Quality[][]{qualities}, start));

	}

}
