/*
 * Consumes batches of per-position quality data from a queue, derives a coverage value for each
 * position, and merges consecutive positions with equal coverage into runs. Each run is sent to
 * the output queue as a CoverageRegion. The open run is kept in regionStart, regionEnd and
 * regionValue across batches, and regionStart of -1 means no run is open. An empty batch ends
 * input: the open run is flushed, then a region with a null chromosome and Integer.MIN_VALUE
 * coverage is sent as the end marker. Maximum, average and histogram statistics accumulate as
 * regions are created.
 */
package genetics.apps.gnaty.coverage;

import genetics.apps.framework.data.external.coverage.CoverageCalculatorPlugin;
import genetics.apps.gnaty.caller.ReferenceStepContainer;
import genetics.lib.data.alignments.Quality;
import genetics.lib.data.cnv.CoverageRegion;
import genetics.lib.resources.genome.Chromosome;

import java.util.concurrent.BlockingQueue;

public class CoverageCollector implements Runnable
	{
	private final BlockingQueue<ReferenceStepContainer[]> in;
	private final BlockingQueue<CoverageRegion> out;
	private int regionStart = -1, regionEnd = 0, regionValue=0;
	private final Chromosome chromosome;
	private boolean countDeletions = false;
	private boolean countN = true;
	private int maxCoverage = 0;
	private long totalCoverage = 0;
	private long positions = 0;
	
	
	private static final int COVERAGE_BUFFER = 5000;
	/**
	 * Histogram of covered length by coverage value. Coverage of 4999 or more all lands in the
	 * last bucket.
	 */
	private int[] coverageCounter = new int[COVERAGE_BUFFER];
	
	public CoverageCollector(Chromosome chromosome, BlockingQueue<ReferenceStepContainer[]> in, BlockingQueue<CoverageRegion> out)
		{
		this.in = in;
		this.out = out;
		this.chromosome = chromosome;
		}

	@Override
	public void run()
		{		
		boolean poisonPill = false;
		boolean error = false;
		
		while (!poisonPill && !Thread.currentThread().isInterrupted())
			{
			try
				{
				ReferenceStepContainer[] qualities = in.take();
				
				if (qualities.length == 0)
					{
					poisonPill = true;
					continue;
					}
				
				for (ReferenceStepContainer quality : qualities)
					{
					processCoverage(quality.getQuality(), quality.getStart(), quality.getStop());
					}
				}
			catch (InterruptedException e)
				{
				// Restoring the interrupt flag ends the loop and skips the flushes below.
				Thread.currentThread().interrupt();
				}
			}
		
		
		
		// The open run is closed; a contig without any covered position has none.
		if (!Thread.currentThread().isInterrupted() && regionStart >= 0)
			{
			try
				{
				createRegion(chromosome, regionValue, regionStart, regionEnd);
				}
			catch (InterruptedException e)
				{ }
			}
		
		if (!Thread.currentThread().isInterrupted())
			{
			try
				{
				createRegion(null, Integer.MIN_VALUE, -1, -1);
				}
			catch (InterruptedException e)
				{ }
			}
		}
	
	private void createRegion(Chromosome chromosome, int value, int start, int stop) throws InterruptedException
		{
		// updateStats ignores negative coverage, so the end marker's Integer.MIN_VALUE does not
		// affect the statistics.
		updateStats(value, stop - start + 1);
		// stop is inclusive here but exclusive in CoverageRegion: a run over positions 10 to 12
		// becomes 10 to 13, with length 3.
		CoverageRegion region = new CoverageRegion(chromosome, start, stop + 1);
		region.setMinCoverage(value);
		region.setMaxCoverage(value);
		out.put(region);
		}
	
	private void updateStats(int coverage, int length)
		{
		if (coverage >= 0)
			{
			maxCoverage = Math.max(coverage, maxCoverage);
			totalCoverage += (coverage * length);
			
			// Only covered positions count, so the average is over covered positions. For example,
			// a run of coverage 0 and length 5 plus a run of coverage 4 and length 2 give 8 / 2 =
			// 4.
			if (coverage > 0)
				positions+= length;
			
			// We use length here, because of runlengths in the same coverage are put in groups
			coverageCounter[Math.min(coverageCounter.length - 1, coverage)] += length;
			}
		}

	public void processCoverage(Quality[] qualities, int start, int end) throws InterruptedException
		{
		for (int i = 0 ; i < qualities.length ; i++)
			{
			Quality q = qualities[i];
			
			if (q != null)
				{
				int position = start + i;
				int coverage = q.getCoverage(0);
				
				// Without countDeletions, the count from getBase(4, 0) is subtracted; countN does
				// the same for getBase(5, 0).
				if (!countDeletions)
					coverage -= q.getBase(4, 0);
				
				if (!countN)
					coverage -= q.getBase(5, 0);
				
				if (coverage == regionValue && regionStart >= 0)
					{
					// Equal coverage after a gap still closes the run. For example, run 100 to 105
					// at 7, then position 108 at 7, emits 100 to 105 and opens 108.
					if (regionEnd + 1== position)
						{
						regionEnd = position;
						}
					else
						{
						createRegion(chromosome, regionValue, regionStart, regionEnd);
						regionStart = position;
						regionEnd = position;
						}
					}
				else
					{
					if (regionStart >= 0)
						{
						createRegion(chromosome, regionValue, regionStart, regionEnd);
						}
					
					regionValue = coverage;
					regionStart = position;
					regionEnd = position;
					}
				
				
				}
			}
		}
	
	public void setCountDeletions(boolean deletions)
		{
		this.countDeletions = deletions;
		}

	public int getMaxCoverage()
		{
		return maxCoverage ;
		}
	
	public int getAverage()
		{
		if (positions <= 0)
			return 0;
		
		return (int)(totalCoverage / positions); 
		}
	
	public int getFastMedian()
		{
		int coverageCounterTotal = CoverageCalculatorPlugin.getCoverageTotalCounter(coverageCounter);
		return CoverageCalculatorPlugin.calculateFastMedian(coverageCounter, coverageCounterTotal);
		}
	
	public int getMode()
		{
		return CoverageCalculatorPlugin.calculateMode(coverageCounter);
		}
	}
