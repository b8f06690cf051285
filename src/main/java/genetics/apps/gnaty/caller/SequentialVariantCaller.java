/*
 * Runs a variant scan over one or more BAM files against one reference region as a pipeline of
 * threads joined by bounded blocking queues. Each BAM gets a reader thread, a read collector and a
 * writer; one reference reader and one detector thread are shared by all BAMs. runJob first
 * applies the options stored by setOptions, builds the queues, components and threads, waits only
 * for the writer threads, and then interrupts the rest. stopJob may run on another thread: it sets
 * the abort flag and aborts the readers, and runJob then deletes the outputs and reports zero
 * variants.
 */
package genetics.apps.gnaty.caller;

import genetics.apps.framework.data.internal.config.ConfigOption;
import genetics.apps.framework.data.internal.config.FrameWorkConfig;
import genetics.apps.framework.data.internal.interfaces.tasks.VariantScanner;
import genetics.apps.framework.data.internal.jobs.AbstractJob;
import genetics.apps.framework.data.internal.patients.ngs.RawDataAlignment;
import genetics.apps.framework.data.internal.patients.ngs.ReferenceAlignment;
import genetics.apps.gnaty.GNATYTools;
import genetics.apps.gnaty.common.QualityContainer;
import genetics.apps.gnaty.common.SequentialAlignmentReader;
import genetics.apps.gnaty.common.SequentialReadCollector;
import genetics.lib.data.alignments.AlignedRead;
import genetics.lib.data.reference.fasta.FastaRandomAccess;
import genetics.lib.data.roi.Region;
import genetics.lib.data.roi.RegionGroup;
import genetics.lib.data.sequences.SequencingType;
import genetics.lib.data.variants.writer.VariantsWriter;
import genetics.lib.data.variants.writer.VariantsWriterFactory;
import genetics.lib.interfaces.ProgressListener;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.Config;
import genetics.lib.tools.FileTools;
import genetics.lib.tools.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Single-threaded variant scanner. Uses multiple threads to load read data and collect in into the {@link SequentialVariantDetector}.
 * Thus only one thread is used to call all variants.
 *
 */
public class SequentialVariantCaller extends AbstractJob implements VariantScanner, ProgressListener<SequentialReadCollector>{

	/**Maximum size of each output queue. Number of VariantGensearch instances.*/
	private static final int OUTPUT_BUFFER = 10000;
	/**Maximum size of the QualityContainer queue passed to the detector.*/
	private static final int CALLER_BUFFER = 500;
	/**Maximum size of each queue of ReferenceStepContainer arrays.*/
	private static final int REFERENCE_BUFFER = 600;
	
	private final String reference;
	private final String referenceName;
	private final List<String> bams;
	/**
	 * One output path per BAM, index-aligned with bams; an entry is null when lookup of a unique
	 * file name failed.
	 */
	private List<String> outputs;
	/**
	 * runJob may move this value into the reference offset and reset it to 0, so it is not
	 * constant across a run.
	 */
	private int offset;
	private final Chromosome chromosome;
	private final String gene;
	private List<ConfigOption> options;
	private int variantsCount = 0;
	/**
	 * Defaults used when no matching option is given; parseOptions overwrites them at the start of
	 * runJob.
	 */
	private double minFrequency = 0.2, minBayes = 0, minFisher = 0;
	private int minCoverage = 10, minAllele = 2,  maxMonomerLength = 0, margin = 0, minAlignmentQuality = 0, minBaseQuality = 0;
	private double maxSkipped = 1;
	private boolean filterOnRoi = false, oneVariantOnly = false, varscan2Emulation = false, removeBadReads = false;
	private boolean reduceOverlapping = false, ignoreClones = false, methylationMode = false;
	private int regionStart = -1, regionStop = -1; 
	/**
	 * Scales the capacity of every queue, floored at 1; for example 0.5 gives output queues of
	 * 5000 and a detector queue of 250.
	 */
	private double bufferModifier = 1;
	private List<SequentialAlignmentReader> readers = new ArrayList<SequentialAlignmentReader>();
	private List<Thread> readerThreads = new ArrayList<Thread>();
	/**
	 * Volatile because stopJob writes it from another thread and runJob reads it after the writers
	 * finish.
	 */
	private volatile boolean aborted = false;
	/**
	 * Either supplied through setOutputWriter or created in runJob on the first writer iteration;
	 * once it is non-null it is reused, so every writer gets this same instance.
	 */
	private VariantsWriter variantsFile = null;
	private String roiRestriction = "";
	private SequencingType dataType = SequencingType.UNKOWN;
	private RegionGroup<Region> regions;
	
	/**
	 * Default constructor without input data.
	 */
	public SequentialVariantCaller() {
		// No input data: bams and outputs are empty lists, and valid is not set here, unlike in
		// the full constructor.
		reference = null;
		bams = Collections.emptyList();
		outputs = Collections.emptyList();
		offset = 0;
		chromosome = null;
		gene = null;
		referenceName = null;
		regions = null;
	}
	/**
	 * Sets up scan job. 
	 */
	public SequentialVariantCaller(String reference, String referenceName, List<String> bams, List<String> outputs, Chromosome chromosome, int offset, String gene, RegionGroup<Region> regions, String roiRestrictions) {
		this.reference = reference;
		this.referenceName = referenceName;
		this.bams = bams;
		this.outputs = outputs;
		this.chromosome = chromosome;
		this.offset = offset;
		this.gene = gene;
		// A null restriction becomes "", so getRoIRestrictions does not return null for instances
		// built here.
		this.roiRestriction = roiRestrictions!= null? roiRestrictions: "";
		this.regions = regions;
		valid = true;
	}
	
	public SequentialVariantCaller(List<ReferenceAlignment> alignments, RegionGroup<Region> regions, String roiRestrictions) {
		// Reference, chromosome, offset and gene come from the first alignment only, so the list
		// must be non-empty and its entries should share a reference.
		this(alignments.get(0).getReference(), alignments.get(0).getReferenceChromosomeName(), getBAMs(alignments), getOutputFile(alignments),
				alignments.get(0).getReferenceChromosome(), alignments.get(0).getReferenceOffset(),
				alignments.get(0).getReferenceGene(), regions, roiRestrictions);
	}
	
	/**
	 * Keeps input order, so index i matches the BAM queues, readers and output paths built from
	 * the same list.
	 */
	private static List<String> getBAMs(List<ReferenceAlignment> alignments) {
		List<String> bams = new ArrayList<String>();
		for(ReferenceAlignment a: alignments) {
			bams.add(a.getRawAlignment().getAlignmentFile());
		}
		return bams;
	}
	
	/**
	 * Builds the path from the BAM file name, "_chr", the chromosome name and ".var". For example,
	 * /data/s1.bam on chromosome 7 with no patient gives /data/s1.bam_chr7.var; a patient's data
	 * folder takes precedence over the BAM's folder.
	 */
	private static List<String> getOutputFile(List<ReferenceAlignment> alignments) {
		List<String> outputs = new ArrayList<String>();
		for(ReferenceAlignment align: alignments) {
			RawDataAlignment rawAlignment = align.getRawAlignment();
			File bam = new File(rawAlignment.getAlignmentFile());			
			String fileName = bam.getName() + "_chr" + align.getReferenceChromosomeName();
			String dataFolder = null;
			//get folders to look into
			if(rawAlignment.getRawData() != null && rawAlignment.getRawData().getPatient() != null) {
				dataFolder = rawAlignment.getRawData().getPatient().getDataFolder();
			}else {
				dataFolder = bam.getParent() + File.separator;
			}
			String fileBase = dataFolder + fileName;
			//look for existing file
			String file = fileBase + ".var";
			// An existing file is reused only if it is the alignment's recorded variants file.
			// Otherwise a unique name is searched in both folders, and a failed search leaves null
			// for that BAM.
			if(!align.getVariants().equals(file) && new File(file).exists()){
				try {
					file = FileTools.findUniqueFile(Arrays.asList(dataFolder, bam.getParent()), fileName, ".var");
				} catch (IOException e) {
					Utils.logException(e);
					file = null;
				}
			}
			outputs.add(file);
		}
		return outputs;
	}
	
	/**
	 * Opens the reference for this chromosome and gene only to read its length; the finally block
	 * closes it even when setup throws.
	 */
	private int getReferenceLength() throws IOException {
		FastaRandomAccess randomReference = new FastaRandomAccess(0);
		try {
			randomReference.setup(reference, referenceName, gene);
			return randomReference.getLength();
		} finally {
			randomReference.close();
		}
	}
	
	@Override
	public void runJob()  {
		parseOptions();
		// The job fails only when the output list is empty and no writer was set from outside; a
		// null list skips this check.
		if(outputs != null && outputs.isEmpty() && variantsFile == null) {
			failed("Could not access output file"); //no output file stop here
			return;
		}
		// Input buffer per BAM: the base size times the modifier, at least 1.
		int readBuffer = (int)Math.max(1, GNATYTools.BAM_INPUT_BUFFER*bufferModifier);
		List<BlockingQueue<AlignedRead[]>> in = new ArrayList<BlockingQueue<AlignedRead[]>>();
		List<BlockingQueue<ReferenceStepContainer[]>> refStep = new ArrayList<BlockingQueue<ReferenceStepContainer[]>>();
		BlockingQueue<QualityContainer> caller = new ArrayBlockingQueue<QualityContainer>((int)Math.max(1, CALLER_BUFFER*bufferModifier), false);
		List<BlockingQueue<VariantGensearch>> outputQueues = new ArrayList<BlockingQueue<VariantGensearch>>();
		// One input queue, one reference-step queue and one output queue per BAM, so index i ties
		// a reader, a collector and a writer together.
		for(int i = 0; i<bams.size(); i++) {
			in.add(new ArrayBlockingQueue<AlignedRead[]>(readBuffer, false));
			refStep.add(new ArrayBlockingQueue<ReferenceStepContainer[]>((int)Math.max(1, REFERENCE_BUFFER*bufferModifier), false));
			outputQueues.add(new ArrayBlockingQueue<VariantGensearch>((int)Math.max(1, OUTPUT_BUFFER*bufferModifier), false));
		}
		
		Utils.info("Call variants on " + bams + " with " + reference);
		// With filtering off, the regions are dropped and the restriction text is cleared so it is
		// not reported. With filtering on but no regions given, an empty group bounded by -1 is
		// used instead of null.
		if(!filterOnRoi) {
			this.regions = null;
			roiRestriction = "";
		}else if(this.regions == null) {
			this.regions = new RegionGroup<Region>(-1, -1);
		}
		for(int i = 0; i<bams.size(); i++) {
			SequentialAlignmentReader reader;
			try {
				// Any reader that fails to open makes the job fail before a single thread has
				// started, so nothing needs to be stopped.
				reader = new SequentialAlignmentReader(bams.get(i), referenceName, gene, offset, in.get(i), varscan2Emulation, regions);
			} catch (IOException e) {
				Utils.logException(e);
				failed("Alignment error");
				return ;
			}
			reader.setMaxSkipped(maxSkipped);
			reader.setMinQuality(minAlignmentQuality);
			reader.setRegionLimitation(regionStart, regionStop);
			reader.setRemoveBadReads(removeBadReads);
			reader.setReduceOverlappingReads(reduceOverlapping);
			reader.setIgnoreClones(ignoreClones);
			readers.add(reader);
		}

		//detector takes the quality data and passes found variants to the output queues
		SequentialVariantDetector scanner;
		try {
			// Single detector for all BAMs: it takes quality data from the shared queue and gets
			// every output queue.
			scanner = new SequentialVariantDetector(outputQueues, caller, regions, reference, chromosome, referenceName, gene);	
		} catch (IOException e) {
			Utils.logException(e);
			failed("Reference error");
			return;
		}
		SequentialVariantReference referenceReader;
		try {
			// Shares the reference-step queues with the collectors and the quality queue with the
			// detector.
			referenceReader = new SequentialVariantReference(refStep, caller,  reference, referenceName, gene);
		} catch (IOException e) {
			//no reference - throws this exception
			Utils.logException(e);
			appendLog(e.getMessage());
			failed("Reference not found");
			return;
		}
		
		// The length of the first BAM stands for all of them and is also handed to every
		// collector.
		int bamLength = readers.get(0).getLength();
		int referenceLength = 0;
		try {
			referenceLength = getReferenceLength();
		} catch (IOException e) {
			Utils.logException(e);
			failed("Reference not found");
			return;
		}
		int referenceOffset = 0;
		// Integer division. With a reference length of 1000 and a BAM length of 600, the offset
		// moves into referenceOffset and offset becomes 0; with a BAM length of 400,
		// referenceOffset stays 0 and offset is kept.
		if(bamLength > referenceLength/2){
			referenceOffset = offset;
			offset = 0;
		}
		scanner.setReferenceOffset(referenceOffset);
		scanner.setOffset(offset);
		scanner.setVarscan2Emulation(varscan2Emulation);
		referenceReader.setReferenceOffset(referenceOffset);
		
		List<SequentialReadCollector> collectors = new ArrayList<SequentialReadCollector>();
		for(int i = 0; i<bams.size(); i++) {
			SequentialReadCollector collector = null;
			try {
				// Every collector reports to this job, and progressChanged forwards each report to
				// the job's progress.
				collector = new SequentialReadCollector(in.get(i), refStep.get(i), null, referenceOffset, bamLength);
				collector.setProgressListener(this);
			} catch (IOException e) {
				Utils.logException(e);
				failed("Reference not found");
				return;
			}
			collector.setTrim(margin);
			// Collector coverage is at least the allele minimum; for example, coverage 10 and
			// allele minimum 12 give 12.
			collector.setMinCoverage(Math.max(minCoverage, minAllele));
			collector.setMinQuality(minBaseQuality);
			collector.setVarscan2Emulation(varscan2Emulation);
			collectors.add(collector);
		}
		
		scanner.setMinCoverage(minCoverage);
		scanner.setMinFrequency(minFrequency);
		scanner.setMaxMonomerLength(maxMonomerLength);
		scanner.setMinAlleles(minAllele);
		scanner.setMinBayes(minBayes);
		scanner.setMinFisher(minFisher);
		scanner.setOneVariantPerPosition(oneVariantOnly);
		scanner.setMethylationMode(methylationMode);
		
		List<Thread> writerThreads = new ArrayList<Thread>();
		List<SequentialVariantWriter> writers = new ArrayList<SequentialVariantWriter>();
		for(int i = 0; i<outputQueues.size(); i++) {
			BlockingQueue<VariantGensearch> outputQueue = outputQueues.get(i);
			if(variantsFile == null) {
				try {
					// Built from the first output path and reused for later indexes, because
					// variantsFile is no longer null after this point.
					variantsFile = VariantsWriterFactory.createWriter(new File(outputs.get(i)), chromosome.getSpecies(), chromosome.getVersion(), ConfigOption.parseOptions(options), new String[] {""});
				} catch (IOException e) {
					Utils.logException(e);
					failed("Output file not found");
					return;
				}
			}
			// A null output path, left when unique-name lookup failed, is passed as false, as is a
			// missing one when the writer was set from outside and is closed by its owner.
			SequentialVariantWriter writer = new SequentialVariantWriter(variantsFile, outputQueue, i < outputs.size() && outputs.get(i)!= null);
			writers.add(writer);
			writerThreads.add(new Thread(writer, "Variant scan writer"));
		}
		
		// Start order is readers, collectors, reference reader, detector, then writers. The queues
		// are bounded, so early stages block once full until the later stages start consuming.
		for(SequentialAlignmentReader reader: readers) {
			Thread readerThread = new Thread(reader, "Variant scan reader");
			readerThread.start();
			readerThreads.add(readerThread);
		}
		
		//start collectors
		List<Thread> collectorThreads = new ArrayList<Thread>();
		for(SequentialReadCollector collector: collectors) {
			Thread collectorThread = new Thread(collector, "Variant read collector");
			collectorThread.start();
			collectorThreads.add(collectorThread);
		}
		
		Thread referenceThread = new Thread(referenceReader, "Variant reference reader");
		referenceThread.start();
		
		Thread scannerThread = new Thread(scanner, "Variant scanner");
		scannerThread.start();
		
		for(Thread writerThread: writerThreads) {
			writerThread.start();
		}
		
		try {
			// The end of the writers is taken as the end of the scan; the other stages are not
			// joined.
			for(Thread writerThread: writerThreads) {
				writerThread.join(); //wait for writers to finish
			}
		} catch (InterruptedException e) {
			//interrupted while waiting, the remaining threads are shut down below
			Utils.logException(e);
		}
		//And shut down rest
		for(Thread readerThread: readerThreads) {
			// Upstream threads may still be blocked on queues, so they are interrupted rather than
			// awaited.
			readerThread.interrupt();
		}
		for(Thread collectorThread: collectorThreads) {
			collectorThread.interrupt();
		}
		scannerThread.interrupt();
		referenceThread.interrupt();
		// The reported count comes from the first writer only.
		variantsCount = writers.get(0).getVariantsCount();
		// After stopJob, the partial results are discarded: the count is reset and each non-null
		// output path is deleted.
		if(aborted) {
			variantsCount = 0;
			for(String output: outputs) {
				if(output != null) {
					FileTools.deleteFile(new File(output)); //clean up output file after abort
				}
				output = "";
			}
		}
		appendLog("Found " + variantsCount + " variants");
		finished();
	}

	@Override
	public boolean isAvailable(FrameWorkConfig config) {
		// Unconditional: the configuration is not consulted.
		return true; //always available
	}
	@Override
	public String getResultFile() {
		// Only the first output path is reported, even when several BAMs are scanned.
		return outputs.get(0);
	}
	@Override
	public List<ConfigOption> getOptions(SequencingType dataType, boolean advanced, boolean hasRoIs) {
		List<ConfigOption> options = new ArrayList<ConfigOption>();
		options.add(new ConfigOption("Minimum frequency (%)", "-freq", ConfigOption.Type.PERCENTAGE, minFrequency) );
		options.add(new ConfigOption("Minimum coverage", "-cov", ConfigOption.Type.INTEGER, minCoverage) );
		options.add(new ConfigOption("Minimum allele occurrence", "-allel", ConfigOption.Type.INTEGER, minAllele) );
		options.add(new ConfigOption("Ignore X bases from read borders", "-trim", ConfigOption.Type.INTEGER, margin, !advanced));
		options.add(new ConfigOption("Maximum homopolymer length", "-ml", ConfigOption.Type.INTEGER, maxMonomerLength, false) );
		options.add(new ConfigOption("Minimum alignment quality (phred)", "-qual", ConfigOption.Type.INTEGER, minAlignmentQuality) );
		options.add(new ConfigOption("Minimum base quality (phred)", "-qbase", ConfigOption.Type.INTEGER, minBaseQuality, !advanced) );
		options.add(new ConfigOption("Maximum amount of skipped bases (%)", "-sb", ConfigOption.Type.PERCENTAGE, maxSkipped, !advanced) );
		options.add(new ConfigOption("Remove anomalous reads-pairs", "-rar", ConfigOption.Type.BOOLEAN, removeBadReads, !Config.BUILD.isDeveloperBuild() || !advanced) );
		options.add(new ConfigOption("Reduce overlapping reads quality", "-rx", ConfigOption.Type.BOOLEAN, reduceOverlapping, !Config.BUILD.isDeveloperBuild() || !advanced) );
		options.add(new ConfigOption("Ignore duplicate reads", "-dup", ConfigOption.Type.BOOLEAN, ignoreClones, advanced) );
		if(hasRoIs) {
			options.add(new ConfigOption("Filter with Regions of interests", "-roi", ConfigOption.Type.BOOLEAN, filterOnRoi) );
		}
		if(Config.BUILD.isDeveloperBuild()){
			options.add(new ConfigOption("Minimum bayes probabilty", "-bayes", ConfigOption.Type.DOUBLE, minBayes, !Config.BUILD.isDeveloperBuild() || !advanced) );
			// Feeds bufferModifier; 1.0 keeps the base queue sizes.
			options.add(new ConfigOption("Queue size", "-queue", ConfigOption.Type.DOUBLE, 1.0, !Config.BUILD.isDeveloperBuild()) );
		}
		options.add(new ConfigOption("Maximum artifact probability", "-prob", ConfigOption.Type.DOUBLE, minFisher, !advanced) );
		options.add(new ConfigOption("One variant per position", "-one", ConfigOption.Type.BOOLEAN, oneVariantOnly, !Config.BUILD.isDeveloperBuild() || !advanced) );
		options.add(new ConfigOption("Varscan 2 emulation", "-vs2", ConfigOption.Type.BOOLEAN, varscan2Emulation , !Config.BUILD.isDeveloperBuild() || !advanced) );
		if(dataType == SequencingType.DNA_Meth) {
			options.add(new ConfigOption("CpG methylation mode", "-cpg", ConfigOption.Type.BOOLEAN, true));
		}
		options.add(new ConfigOption("Annotate variants (slow)", "-ann", ConfigOption.Type.BOOLEAN, false, !advanced) );
		return options;
	}

	/**
	 * Unknown keys are ignored, and a repeated key overrides earlier ones. Each cast requires the
	 * stored value to box the type that matches its key; otherwise a ClassCastException is thrown.
	 */
	private void parseOptions() {
		if(options == null) {
			return;
		}
		for(ConfigOption option: options) {
			if(option.getOption().equals("-cov")) {
				minCoverage = (int)option.getValue();
			}else if(option.getOption().equals("-allel")) {
				minAllele = (int)option.getValue();
			}else if(option.getOption().equals("-freq")) {
				minFrequency = (double)option.getValue();
			}else if(option.getOption().equals("-qual")) {
				minAlignmentQuality = (int)option.getValue();
			}else if(option.getOption().equals("-qbase")) {
				minBaseQuality = (int)option.getValue();
			}else if(option.getOption().equals("-trim")) {
				margin = (int)option.getValue();
			}else if(option.getOption().equals("-roi")) {
				filterOnRoi = (boolean)option.getValue();
			}else if(option.getOption().equals("-ml")) {
				maxMonomerLength = (int)option.getValue();
			}else if(option.getOption().equals("-sb")) {
				maxSkipped = (double)option.getValue();
			}else if(option.getOption().equals("-bayes")) {
				minBayes = (double)option.getValue();
			}else if(option.getOption().equals("-prob")) {
				minFisher = (double)option.getValue();
			}else if(option.getOption().equals("-one")) {
				oneVariantOnly = (boolean)option.getValue();
			}else if(option.getOption().equals("-vs2")) {
				varscan2Emulation = (boolean)option.getValue();
			}else if(option.getOption().equals("-rar")) {
				removeBadReads = (boolean)option.getValue();
			}else if(option.getOption().equals("-rx")) {
				reduceOverlapping = (boolean)option.getValue();
			}else if(option.getOption().equals("-dup")) {
				ignoreClones = (boolean)option.getValue();
			}else if(option.getOption().equals("-cpg")) {
				methylationMode = (boolean)option.getValue();
			}else if(option.getOption().equals("-queue")) {
				bufferModifier = (double)option.getValue();
			}
		}
	}
	@Override
	public void setOptions(List<ConfigOption> options) {
		// Only stored here; the values take effect when runJob calls parseOptions.
		this.options = options;
	}
	@Override
	public int getVariantsCount() {
		return variantsCount;
	}
	@Override
	public String getName() {
		return "Variant scanner";
	}
	@Override
	public String getOptionsString() {
		return ConfigOption.parseOptions(options);
	}
	@Override
	public void pauseJob() {
		for(SequentialAlignmentReader reader: readers) {
			reader.pause();
		}	
	}
	
	@Override
	public void resumeJob() {
		for(SequentialAlignmentReader reader: readers) {
			reader.resume();
		}
	}
	@Override
	public void stopJob() {
		// Set before the readers are aborted, so runJob sees it once the writers end and cleans up
		// the output.
		aborted = true;
		for(int i= 0; i<readers.size(); i++) {
			SequentialAlignmentReader reader = readers.get(i);
			if(reader != null) {
				reader.abort();
				// readerThreads can be shorter than readers if stop arrives while runJob is still
				// starting threads, hence the bounds and null checks.
				if(i<readerThreads.size() && readerThreads.get(i)!= null) {
					readerThreads.get(i).interrupt();
				}
			}
		}
	}
	@Override
	public void jobFinished(SequentialReadCollector source) {}
	@Override
	public void jobFailed(SequentialReadCollector source, String error) {}
	@Override
	public void progressChanged(SequentialReadCollector source, int progress) {
		setProgress(progress); //forward collector progress to this job
	}
	
	public void setOutputWriter(VariantsWriter writer) {
		// Must be called before runJob. A writer set here replaces creating one from the output
		// paths and lets the job run with an empty output list.
		variantsFile = writer;
	}
	
	public void setRegionLimitation(int start, int stop) {
		// Passed to every reader; the default of -1 is kept when this is not called.
		this.regionStart = start;
		this.regionStop = stop;
	}
	@Override
	public void setSequencingType(SequencingType dataType) {
		this.dataType = dataType;
	}
	@Override
	public String getRoIRestrictions() {
		return roiRestriction;
	}
	@Override
	public String getContextName() {
		return "";
	}
	
	
}
