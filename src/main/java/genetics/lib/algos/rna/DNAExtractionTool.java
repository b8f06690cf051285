package genetics.lib.algos.rna;

import genetics.apps.framework.data.internal.patients.ngs.ReferenceAlignment;
import genetics.lib.data.genes.Exon;
import genetics.lib.data.genes.Gene;
import genetics.lib.data.genes.Transcript;
import genetics.lib.data.reference.fasta.FastaRandomAccess;
import genetics.lib.data.reference.fasta.FastaWriter;
import genetics.lib.tools.Utils;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Reads transcript and promoter sequences from a reference region. Reverse-strand results are
 * reverse-complemented.
 */
public class DNAExtractionTool {

	/**
	 * On the forward strand a region spans codingStart-2000 to codingStart+500. On the reverse
	 * strand the margins swap sides.
	 */
	private static int UPSTREAM_MARGIN = 2000; // 2k upstream
	private static int DOWNSTREAM_MARGIN = 500; // 500 downstream

	/**
	 * Extract the sequence of the selected transcript of each gene into a fasta file
	 * @param output
	 * @param alignments
	 * @param genes
	 * @throws IOException
	 */
	public static void exportTranscriptSequence(File output, List<ReferenceAlignment> alignments, List<Gene> genes) throws IOException {
		// Genes and alignments are paired by index, so alignments needs at least as many entries
		// as genes.
		FastaWriter writer = new FastaWriter(output, true);
		try {
		for (int i = 0; i < genes.size(); i++) {
			Gene gene = genes.get(i);
			ReferenceAlignment alignment = alignments.get(i);

			// A new reader is set up per gene because each alignment carries its own offset and
			// reference.
			FastaRandomAccess reference = new FastaRandomAccess(alignment.getReferenceOffset());
			String sequence;
			try {
				reference.setup(alignment.getReference(), alignment.getReferenceChromosomeName(), alignment.getReferenceGene());
				sequence = getTranscriptSequence(reference, gene.getTranscript(gene.getSelectedTranscriptIndex()));
			} finally {
				reference.close();
			}
			writer.addSequence(gene.getChromosome()+"_"+gene.getName()+" "+gene.getID(), sequence);
		}
		} finally {
			writer.close();
		}
	}

	public static String getTranscriptSequence(ReferenceAlignment alignment, Transcript transcript) throws IOException {
		FastaRandomAccess reference = new FastaRandomAccess(alignment.getReferenceOffset());
		try {
			reference.setup(alignment.getReference(), alignment.getReferenceChromosomeName(), alignment.getReferenceGene());

			return getTranscriptSequence(reference, transcript);
		} finally {
			reference.close();
		}
	}

	/**
	 * Get the sequence for a given transcript.
	 * @param reference
	 * @param transcript
	 * @return
	 */
	private static String getTranscriptSequence(FastaRandomAccess reference, Transcript transcript) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < transcript.getExons(); i++) {			
			Exon exon = transcript.getExon(i);
			// Exons are joined in index order first. The reverse complement is then applied to the
			// whole joined string, so a reverse transcript's output begins with its last exon.
			String temp = reference.getRandomSequence(exon.getStart(), exon.getStop()+1);
			builder.append(temp);
		}
		String sequence;
		if (transcript.isReverse()) {
			sequence = Utils.reverseComplement(builder.toString());
		} else {
			sequence = builder.toString();
		}

		return sequence;
	}

	public static void exportPromotor(File output, List<ReferenceAlignment> alignments, List<Gene> genes) throws IOException {
		FastaWriter writer = new FastaWriter(output, true);
		try {
		for (int i = 0; i < genes.size(); i++) {
			Gene gene = genes.get(i);
			ReferenceAlignment alignment = alignments.get(i);

			FastaRandomAccess reference = new FastaRandomAccess(alignment.getReferenceOffset());
			String promotor;
			try {
				reference.setup(alignment.getReference(), alignment.getReferenceChromosomeName(), alignment.getReferenceGene());

				promotor = getPromotor(reference, gene);
			} finally {
				reference.close();
			}

			writer.addSequence(gene.getChromosome()+"_"+gene.getName()+" "+gene.getID(), promotor);
		}
		} finally {
			writer.close();
		}

	}

	public static String getPromotor(ReferenceAlignment alignment, Gene gene) throws IOException {
		FastaRandomAccess reference = new FastaRandomAccess(alignment.getReferenceOffset());
		try {
			reference.setup(alignment.getReference(), alignment.getReferenceChromosomeName(), alignment.getReferenceGene());

			return getPromotor(reference, gene);
		} finally {
			reference.close();
		}
	}

	/**
	 * Get the default promotor region for a given gene.
	 * @param reference
	 * @param gene
	 * @return
	 */
	public static String getPromotor(FastaRandomAccess reference, Gene gene) {
		return getPromotor(reference, gene, UPSTREAM_MARGIN, DOWNSTREAM_MARGIN);
	}

	/**
	 * Get the sequence at a given location. The direction of "upstream" depends on which strand this is.
	 * @param reference
	 * @param gene
	 * @param upstreamMargin
	 * @param downstreamMargin
	 * @return
	 */
	public static String getPromotor(FastaRandomAccess reference, Gene gene, int upstreamMargin, int downstreamMargin) {
		Transcript transcript = gene.getTranscript(gene.getSelectedTranscriptIndex()); //FIXME: We are only doing the selected transcript. Maybe we should have a parameter list with the transcripts that we want to mine?
		return getPromotor(reference, transcript, upstreamMargin, downstreamMargin);
	}
	
	
	public static String getPromotor(FastaRandomAccess reference, Transcript transcript, int upstreamMargin, int downstreamMargin) {
		

		// When no exon shows a coding boundary, the transcript start is used and a warning is
		// logged.
		int codingStart = getCodingStart(transcript);
		if (codingStart == -1) {
			codingStart = transcript.getStart();
			Utils.warning("Could not find coding start, fall back to transcript start for "+transcript.getName()+" "+transcript.getType());
		}

		// For example, codingStart 10000 with the defaults gives 8000..10500 forward and
		// 9500..12000 reverse.
		int start = codingStart-upstreamMargin;
		int stop = codingStart+downstreamMargin;

		if (transcript.isReverse()) {
			start = codingStart-downstreamMargin;
			stop = codingStart+upstreamMargin;
		}

		String promotor = reference.getRandomSequence(start, stop);

		// The reverse complement makes the output read in transcript direction.
		if (transcript.isReverse()) {
			return Utils.reverseComplement(promotor);
		} else {
			return promotor;
		}
	}

	/**
	 * Get the position where the coding starts. On reverse strands, this is not the same as the transcript start!
	 * @param transcript
	 * @return
	 */
	private static int getCodingStart(Transcript transcript) {
		// The reverse strand scans from the last exon down, the forward strand from the first up.
		// The result is the coding edge of the first exon whose outer edge differs from it, or -1
		// if no exon qualifies.
		if (transcript.isReverse()) {
			for (int i = transcript.getExons()-1; i >= 0; i--) {
				Exon exon = transcript.getExon(i);
				if (exon.getStop() != exon.getCodingStop()) {
					return exon.getCodingStop();
				}
			}
		} else {
			for (int i = 0; i < transcript.getExons(); i++) {
				Exon exon = transcript.getExon(i);
				if (exon.getStart() != exon.getCodingStart()) {
					return exon.getCodingStart();
				}
			}
		}

		return -1;
	}

}
