/*
 * Counts aligned reads against gene, transcript and exon regions and writes them through one
 * expression writer. analyse handles one gene set (one chromosome) per pass. Each pass starts an
 * ExpressionSequenceReader thread, which filters records into a bounded queue, and an
 * ExpressionCounterAnalyser thread, which takes records from that queue and matches them to the
 * regions. After the analyser ends, the regions go to the writer and the counters are summed. The
 * totals are set on the writer just before it is closed. Call the setters before analyse, because
 * each pass copies their values into a new reader and analyser.
 */
package genetics.apps.gnaty.expression;

import genetics.lib.algos.rna.Transcriptomics;
import genetics.lib.data.bamtools.BamTools;
import genetics.lib.data.expression.ExpressionWriter;
import genetics.lib.data.expression.ExpressionWriterFactory;
import genetics.lib.data.expression.data.ExpressedGene;
import genetics.lib.data.expression.data.ExpressedRegionAbstract;
import genetics.lib.data.expression.data.ExpressedTranscript;
import genetics.lib.data.genes.Gene;
import genetics.lib.data.genes.Transcript;
import genetics.lib.resources.geneinfo.Genes;
import genetics.lib.resources.geneinfo.GenesGenome;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.tools.Utils;

import htsjdk.samtools.SAMRecord;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class ExpressionCounterCore {
	public static int MIN_QUALITY = 10;

	public enum Stranded {
		Yes, No, Reverse
	};

	/**
	 * In Transcriptome mode the alignment references are taken to be transcripts, the reader
	 * iterates the whole file, and gene regions are built from the transcripts found there.
	 */
	public enum Mode {
		Union, IntersectionStrict, IntersectionNonEmpty, Custom, Transcriptome
	};

	private final GenesGenome genome;
	private final File out;
	private final File in;
	private Stranded stranded = Stranded.Yes;
	private Mode mode = Mode.Union;
	private int minQuality = MIN_QUALITY;
	private boolean ignoreBadlyPaired = false;
	private boolean ignoreSecondPair = false;
	private boolean onlyRNA = true;

	private Thread readerThread, analyserThread;

	/**
	 * These are fields rather than locals so getMissedReads and getTotalReads can report them
	 * after analyse; analyse only ever adds to them.
	 */
	private int missed = 0;
	private int totalReads = 0;

	public ExpressionCounterCore(File in, File out, GenesGenome genome) {
		this.in = in;
		this.out = out;
		this.genome = genome;
	}

	public void analyse() throws IOException {
		Chromosome chr = new Chromosome(genome.getSpecies(), genome.getVersion(), "");
		// If given only one gene region then use that (for example
		// transcriptome)
		if (genome.getGenes().size() == 1) {
			chr = genome.getAll().get(0).getChromosome();
		}

		// Only one writer for the genome
		final ExpressionWriter writer = ExpressionWriterFactory.createWriter(out, chr);

		// Miscellaneous counters
		int lowQuality = 0;
		int ambigous = 0;
		int duplicate = 0;

		// Transcriptome mode makes a single pass over the first gene set, because the reader then
		// reads every record in the file, and further passes would read the same records again.
		int geneIterator = genome.getGenes().size();
		if (mode == Mode.Transcriptome)
			geneIterator = 1;

		for (int i = 0; i < geneIterator; i++) {
			Genes genes = genome.getGenes().get(i);
			Chromosome chromosome = genes.getChromosome();

			// Each element is a group of up to 201 records, since the reader flushes once its
			// buffer exceeds 200. So 10000 slots hold at most about two million records, and put
			// blocks the reader while the queue is full.
			final BlockingQueue<SAMRecord[]> sequenceQueue = new ArrayBlockingQueue<SAMRecord[]>(10000);
			final ExpressionSequenceReader reader = new ExpressionSequenceReader(this.in, chromosome, sequenceQueue);

			reader.setIngoreLonePair(ignoreBadlyPaired);
			reader.setMinQuality(minQuality);
			if (mode == Mode.Transcriptome)
				reader.setTranscriptome(true);

			List<ExpressedRegionAbstract> regions = new ArrayList<ExpressedRegionAbstract>();
			GenesGenome tempGenome;
			// getTranscripts needs the whole genome so that any reference name can match; the
			// other modes wrap only this chromosome's genes.
			if (mode == Mode.Transcriptome) {
				tempGenome = genome;
			} else {
				// for analyser associate transcripts with their genes to analyse
				// gene, transcript and exons of alignment against the
				// transcript

				tempGenome = new GenesGenome(chromosome.getSpecies(), Arrays.asList(genes));
			}
			// These stay null outside Transcriptome mode, and setTranscriptomeRegions is only
			// called when they are filled.
			List<ExpressedTranscript> transcripts = null;
			List<ExpressedGene> geneRegions = null;

			if (mode != Mode.Transcriptome) {
				// Transcript, gene and exon regions of the genes on this
				// chromosome
				regions.addAll(Transcriptomics.getCodingTranscriptRegions(tempGenome, !onlyRNA));
				regions.addAll(Transcriptomics.getCodingGenesRegions(tempGenome, !onlyRNA));
				regions.addAll(Transcriptomics.getCodingExonsRegions(tempGenome, !onlyRNA));
			} else {
				// Only transcripts are referenced in the alignment, so genes
				// are built from them to output gene level expression
				List<Transcript> transcriptsRaw = getTranscripts(tempGenome, in);
				transcripts = getTranscriptomeTranscripts(transcriptsRaw);
				geneRegions = getTranscriptomeGenes(transcriptsRaw);

				regions.addAll(transcripts);
				regions.addAll(geneRegions);
			}

			final ExpressionCounterAnalyser analyser = new ExpressionCounterAnalyser(regions, sequenceQueue);

			analyser.setStranded(stranded);
			analyser.setIgnoreSecondPair(ignoreSecondPair);
			analyser.setMode(mode);
			if (mode == Mode.Transcriptome)
				analyser.setTranscriptomeRegions(transcripts, geneRegions);

			// Start async
			readerThread = new Thread(reader, "Expression sequence reader");
			readerThread.start();
			analyserThread = new Thread(analyser, "Expression analyser");
			analyserThread.start();
			try {
				// This blocks until the analyser ends, so its regions and counts are final before
				// they are written and before the next pass starts. An interrupt is only printed,
				// and the loop carries on.
				analyserThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			for (ExpressedRegionAbstract region : regions)
				writer.addRegion(region);

			ambigous += analyser.getAmbigousReads();
			missed += analyser.getMissedReads();
			lowQuality += reader.getLowQualityReads();
			duplicate += reader.getDuplicateReads();
			totalReads += reader.getTotalReads();

			System.out.println("Analysed chromosome " + chromosome.getName());
		}

		Utils.info("Finished expression analysis");
		Utils.info("No feature " + missed);
		Utils.info("Loq quality " + lowQuality);
		Utils.info("Ambiguous " + ambigous);
		Utils.info("Duplicate " + duplicate);

		writer.setNoFeatureCount(missed);
		writer.setLowQualityCount(lowQuality);
		writer.setAmbigousCount(ambigous);
		writer.setAlignmentNotUniqueCount(duplicate);
		writer.close();
	}

	/**
	 * Orders transcripts by the alignment file's reference names, matching each name to an Ensembl
	 * id. For example, references [T1, X, T2] with only T1 and T2 known yield [T1, T2]. When two
	 * transcripts share an id, the later one in the loop replaces the earlier.
	 */
	private List<Transcript> getTranscripts(GenesGenome genome, File bam) throws IOException {
		Map<String, Transcript> map = new HashMap<String, Transcript>();
		for (Gene gene : genome.getAll())
			for (Transcript trans : gene.getTranscriptsRaw())
				map.put(trans.getEnsemblId(), trans);

		List<Transcript> transcripts = new ArrayList<Transcript>();
		List<String> refNames = BamTools.getReferenceNames(bam);
		for (String name : refNames) {
			Transcript transcript = map.get(name);
			if (transcript != null)
				transcripts.add(transcript);
		}
		return transcripts;
	}

	/**
	 * Groups the transcripts by gene into one expressed gene each; the output follows HashMap key
	 * order, not input order.
	 */
	private List<ExpressedGene> getTranscriptomeGenes(List<Transcript> transcripts) {
		Map<Gene, List<Transcript>> genes = new HashMap<Gene, List<Transcript>>();

		for (Transcript transcript : transcripts) {
			if (!genes.containsKey(transcript.getGene())) {
				genes.put(transcript.getGene(), new ArrayList<Transcript>());
			}
			genes.get(transcript.getGene()).add(transcript);
		}

		List<ExpressedGene> regions = new ArrayList<ExpressedGene>();
		for (Gene gene : genes.keySet()) {
			regions.add(Transcriptomics.createExpressedGene(gene, genes.get(gene)));
		}

		return regions;
	}

	private List<ExpressedTranscript> getTranscriptomeTranscripts(List<Transcript> transcripts) {
		List<ExpressedTranscript> regions = new ArrayList<ExpressedTranscript>();
		for (Transcript transcript : transcripts) {
			regions.add(Transcriptomics.createExpressedTranscript(transcript));
		}
		return regions;
	}

	public int getMissedReads() {
		return missed;
	}

	public void setMinQuality(int minQuality) {
		this.minQuality = minQuality;
	}

	public void setIgnoreBadlyPaired(boolean ignoreBadlyPaired) {
		this.ignoreBadlyPaired = ignoreBadlyPaired;
	}

	public void setIgnoreSecondPair(boolean ignoreSecondPair) {
		this.ignoreSecondPair = ignoreSecondPair;
	}

	public void setStranded(Stranded stranded) {
		this.stranded = stranded;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	/**
	 * The default true means the Transcriptomics region builders receive false, because analyse
	 * passes !onlyRNA.
	 */
	public void useOnlyRNA(boolean onlyRNA) {
		this.onlyRNA = onlyRNA;
	}

	/**
	 * This sums every record each reader saw, including those later dropped as low quality.
	 */
	public int getTotalReads() {
		return totalReads;
	}
}
