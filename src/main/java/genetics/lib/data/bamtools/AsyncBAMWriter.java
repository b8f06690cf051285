/*
 * Writes batches of SAM records taken from a shared blocking queue to a BAM writer on its own
 * thread, until an empty batch or an interrupt ends the loop. Unmapped records and records that
 * fail validation are dropped. Progress is reported as a fraction of an expected total. Write
 * failures are counted for the caller to read through getErrors after the thread has finished.
 */
package genetics.lib.data.bamtools;

import genetics.lib.data.interfaces.BasicProgressListener;

import htsjdk.samtools.SAMFileWriter;
import htsjdk.samtools.SAMRecord;

import java.util.concurrent.BlockingQueue;

public class AsyncBAMWriter implements Runnable
{
	private final BlockingQueue<SAMRecord[]> records;
	private final SAMFileWriter writer;
	private final BasicProgressListener progress;
	/**
	 * Expected record count, used only as the denominator for progress.
	 */
	private final int total;
	/**
	 * Counts records whose addAlignment threw; unmapped or invalid records that are skipped are
	 * not counted.
	 */
	private int errors = 0;

	public AsyncBAMWriter(SAMFileWriter writer, BlockingQueue<SAMRecord[]> records, BasicProgressListener progress, int totalSequences)
	{
		this.records = records;
		this.writer = writer;
		this.progress = progress;
		this.total = totalSequences;
	}

	@Override
	public void run()
	{
		int i = 0;
		while(!Thread.currentThread().isInterrupted())
		{
			try
			{
				SAMRecord[] temp = records.take();
				if(temp.length > 0)
				{
					for(SAMRecord record : temp)
					{
						try
						{
							// isValid returns null when the record has no validation errors, so
							// only mapped records without errors reach the writer.
							if(!record.getReadUnmappedFlag() && record.isValid() == null)
							{
								writer.addAlignment(record);
							}
						}
						catch(Exception e)
						{
							errors++;
							e.printStackTrace();
						}
						// i counts every record taken from the queue, including skipped and failed
						// ones, so progress tracks input consumed.
						i++;
						if(i % 100 == 0 && progress != null && record != null)
						{
							// Progress is clamped to 1.0 because total is only an estimate and may
							// be below the real count.
							progress.setProgressChanged(Math.min(1.0, (double) i / total));
						}
					}

				}
				else
				{
					// an empty batch marks the end of the input
					break;
				}
			}
			catch(InterruptedException e1)
			{
				e1.printStackTrace();
				break;
			}
		}
	}

	public int getErrors()
	{
		return errors;
	}
}
