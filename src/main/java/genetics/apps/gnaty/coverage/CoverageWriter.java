package genetics.apps.gnaty.coverage;

import genetics.lib.data.cnv.CoverageRegion;
import genetics.lib.tools.Utils;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;

/**
 * Last stage of the coverage calculation: takes the runs of equal coverage from the
 * {@link CoverageCollector} and writes them out. A region without chromosome is the end marker.
 */
public abstract class CoverageWriter implements Runnable
	{
	private final BlockingQueue<CoverageRegion> in;
	/**
	 * First error that stopped the writer, null while everything went well.
	 */
	private volatile IOException exception = null;
	
	public CoverageWriter(BlockingQueue<CoverageRegion> in)
		{
		this.in = in;
		}
	
	@Override
	public void run()
		{
		boolean poisonPill = false;
		
		try
			{
			while (!poisonPill && !Thread.currentThread().isInterrupted())
				{
				CoverageRegion region = in.take();
				
				if (region.getChromosome() == null)
					poisonPill = true;
				else
					writeRegion(region);
				}
			}
		catch (InterruptedException e)
			{ }
		catch (IOException e)
			{
			Utils.logException(e);
			exception = e;
			}
		
		// The output is finished even after an error, so that the file is not left open.
		try
			{
			finish();
			}
		catch (IOException e)
			{
			Utils.logException(e);
			if (exception == null)
				exception = e;
			}
		}
	
	/**
	 * Writes one run of equal coverage. Start is the first position and stop the position after
	 * the run, the coverage is stored as minimum and maximum coverage of the region.
	 */
	protected abstract void writeRegion(CoverageRegion region) throws IOException;
	
	/**
	 * Called once after the end marker (or an error) to complete the output.
	 */
	protected abstract void finish() throws IOException;
	
	/**
	 * @return The error that stopped writing or null if there was none
	 */
	public IOException getException()
		{
		return exception;
		}
	}
