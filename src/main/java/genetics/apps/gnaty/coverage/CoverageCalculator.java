/*
 * Runs a job that computes per-position coverage of one contig from a BAM file and writes runs of
 * equal coverage to a file or to a caller-supplied Writer. runJob builds a four-stage pipeline
 * over bounded queues, with each stage on its own thread: alignment reader into in, read collector
 * into refStep, coverage collector into out, and coverage writer. Only the writer thread is
 * awaited; the other threads are then interrupted. setWriter and setMinQuality take effect only if
 * called before runJob. The statistics getters delegate to objects that runJob creates, so they
 * are only usable after it has run.
 */
package genetics.apps.gnaty.coverage;

import genetics.apps.framework.data.internal.config.FrameWorkConfig;
import genetics.apps.framework.data.internal.jobs.AbstractJob;
import genetics.apps.gnaty.GNATYTools;
import genetics.apps.gnaty.caller.ReferenceStepContainer;
import genetics.apps.gnaty.common.SequentialAlignmentReader;
import genetics.apps.gnaty.common.SequentialReadCollector;
import genetics.lib.data.alignments.AlignedRead;
import genetics.lib.data.cnv.CoverageRegion;
import genetics.lib.data.roi.Region;
import genetics.lib.data.roi.RegionGroup;
import genetics.lib.interfaces.ProgressListener;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.tools.Utils;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class CoverageCalculator extends AbstractJob implements ProgressListener<SequentialReadCollector>
	{
	private static final int QUALITY_BUFFER = 200;
	private static final int OUTPUT_BUFFER = 2000;
	
	
	private SequentialAlignmentReader reader;
	private SequentialReadCollector readCollector;
	private final RegionGroup<Region> regions;
	private final String bam;
	private final String contigName;
	private final Chromosome chromosome;
	private final int offset, referenceLength;
	private final String gene;
	private final String output;
	private Writer outputWriter = null;
	private int minQuality = 0;
	private CoverageCollector coverageCollector;
	
	
	/**
	 * Leaves every input null and does not set valid, unlike the full constructor below, which
	 * marks the job valid.
	 */
	public CoverageCalculator()
		{
		this.regions = null;
		this.bam = null;
		this.offset = 0;
		this.chromosome= null;
		this.gene = null;
		this.referenceLength = -1;
		this.output = null;
		this.contigName = null;
		}
	
	public CoverageCalculator(RegionGroup<Region> regions, String bam, String contigName, String output, Chromosome chromosome, int offset, int referenceLength, String gene)
		{
		this.regions = regions;
		this.bam = bam;
		this.chromosome = chromosome;
		this.offset = offset;
		this.gene = gene;
		this.output = output;
		this.contigName = contigName;
		this.referenceLength = referenceLength;
		
		valid = true;
		}

	@Override
	public boolean isAvailable(FrameWorkConfig config)
		{
		return true;
		}

	@Override
	public void runJob()
		{
		setProgress(1);
		Utils.info("Calculate coverage " + gene + " " + offset + " " + referenceLength + " " + output);
		// The queues are bounded, so a stage blocks on put when the stage after it falls behind,
		// which caps memory use.
		BlockingQueue<AlignedRead[]> in = new ArrayBlockingQueue<AlignedRead[]>(GNATYTools.BAM_INPUT_BUFFER, false);
		BlockingQueue<ReferenceStepContainer[]> refStep = new ArrayBlockingQueue<ReferenceStepContainer[]>(QUALITY_BUFFER, false);
		BlockingQueue<CoverageRegion> out = new ArrayBlockingQueue<CoverageRegion>(OUTPUT_BUFFER, false);
		
		try
			{
			reader = new SequentialAlignmentReader(bam, contigName, gene, offset, in, false, null);
			reader.setRegionLimitation(0, referenceLength);
			reader.setMinQuality(minQuality);
			} 
		catch (IOException e)
			{
			Utils.logException(e);
			failed("Could not open file");
			return;
			}
		
		try
			{
			// The collector spans 0 to reader.getLength(), so the reader has to be opened first.
			readCollector = new SequentialReadCollector(in, refStep, regions, 0, reader.getLength());
			}
		catch (IOException e)
			{
			Utils.logException(e);
			failed("Could not open file");
			return;
			}

		readCollector.setProgressListener(this);

		coverageCollector = new CoverageCollector(chromosome, refStep, out);
		
		CoverageWriter writer;
		
		try
			{
			// A path ending in .cov, in any case (for example sample.COV), gets the Gensearch
			// writer with the offset, and deletions are counted. Any other path gets a BED file.
			// With no path, the Writer from setWriter is used, which stays null unless setWriter
			// was called.
			if (output != null)
				{
				if (output.toLowerCase().endsWith(".cov"))
					{
					writer = new CoverageGensearchWriter(out, new File(output), offset);
					coverageCollector.setCountDeletions(true);
					}
				else
					{
					writer = new CoverageBedWriter(out, new File(output));
					}
				}
			else
				{
				writer = new CoverageBedWriter(out, outputWriter);
				}
			
			} 
		catch (IOException e)
			{
			Utils.logException(e);
			failed("Could not open ouput file");
			return;
			}
		
		Thread collectorThread = new Thread(readCollector, "Read collector");
		collectorThread.start();
		
		Thread writerThread = new Thread(writer, "Coverage writer");
		writerThread.start();
		
		Thread coverageCollectorThread = new Thread(coverageCollector, "Coverage collector");
		coverageCollectorThread.start();
		
		// The reader, which produces the pipeline's input, is started after all its downstream
		// consumers.
		Thread readerThread = new Thread(reader, "BAM reader");
		readerThread.start();
		
		boolean interrupted = false;
		try
			{
			// The writer is the last stage, so its return means the output is complete or has
			// failed. The remaining threads are interrupted afterwards in case they are still
			// blocked on a queue.
			writerThread.join();
			}
		catch (InterruptedException e)
			{
			interrupted = true;
			writerThread.interrupt();
			// Restores the interrupt status of the calling thread, which catching the exception
			// cleared.
			Thread.currentThread().interrupt();
			}
		
		readerThread.interrupt();
		collectorThread.interrupt();
		coverageCollectorThread.interrupt();
		
		// Only an interruption or the writer's exception decides failure; errors in earlier stages
		// are not checked here.
		if (interrupted)
			failed("Interrupted");
		else if (writer.getException() != null)
			failed(writer.getException().getMessage());
		else
			finished();
		}

	@Override
	public String getName()
		{
		return "Coverage calculator";
		}
	
	@Override
	public String getContextName()
		{
		return "";
		}

	@Override
	public void jobFinished(SequentialReadCollector source)
		{
		
		}

	@Override
	public void jobFailed(SequentialReadCollector source, String error)
		{
		
		}

	/**
	 * Progress reported by the read collector becomes the job's own progress.
	 */
	@Override
	public void progressChanged(SequentialReadCollector source, int progress)
		{
		setProgress(progress);
		}
	
	public void setWriter(Writer outputWriter)
		{
		this.outputWriter = outputWriter;
		}
	
	/**
	 * These statistics read coverageCollector, which exists only once runJob has created it.
	 */
	public int getFastMedian()
		{
		return coverageCollector.getFastMedian();
		}
	
	public int getMode()
		{
		return coverageCollector.getMode();
		}
	
	public int getMaxCoverage()
		{
		return coverageCollector.getMaxCoverage();
		}
	
	public int getAverage()
		{
		return coverageCollector.getAverage();
		}
	
	public void setMinQuality(int minQuality)
		{
		this.minQuality=minQuality;
		}
	
	/**
	 * Returns -1 when no regions were given; otherwise the count needs readCollector, which exists
	 * only after runJob.
	 */
	public int getOnTargetReads()
		{
		if (regions != null)
			return readCollector.getOnTargetReads();
		else
			return -1;
		}
	
	public int getOffTargetReads()
		{
		if (regions != null)
			return readCollector.getOffTargetReads();
		else
			return -1;
		}
	}
