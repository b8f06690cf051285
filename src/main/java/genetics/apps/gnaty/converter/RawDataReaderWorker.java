/*
 * Reads FASTQ records, optionally paired with a second reader, and passes them to a consumer
 * thread through a blocking queue in blocks of up to BLOCK_SIZE pairs. Each element of a block is
 * a two-slot array: slot 0 comes from reader, and slot 1 comes from readerPair or is null when
 * there is no pair reader. Once input ends or fails, the partial last block is sent, followed by
 * an empty array that tells the consumer the stream is over.
 */
package genetics.apps.gnaty.converter;

import genetics.lib.data.sequences.fastq.FastqRecord;
import genetics.lib.data.sequences.fastq.RawDataReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

public class RawDataReaderWorker implements Runnable
	{
	private final static int BLOCK_SIZE = 100;
	
	private final BlockingQueue<FastqRecord[][]> out;
	private final RawDataReader reader;
	private final RawDataReader readerPair;
	
	public RawDataReaderWorker(BlockingQueue<FastqRecord[][]> out, RawDataReader reader, RawDataReader readerPair)
		{
		this.out = out;
		this.reader = reader;
		this.readerPair = readerPair;
		}

	@Override
	public void run()
		{
		boolean error = false;
		List<FastqRecord[]> tempRecords = new ArrayList<FastqRecord[]>();
		
		while (!error && reader.hasNext())
			{		
			FastqRecord[] records = new FastqRecord[2];
			
			try
				{
				records[0] = reader.next();
				
				if (readerPair != null)
					records[1] = readerPair.next();
				}
			catch (IOException e)
				{
				e.printStackTrace();
				error = true;
				// Breaking out still lets the partial block and the end marker below be sent.
				break;
				}
			
			tempRecords.add(records);
			
			if (tempRecords.size() >= BLOCK_SIZE)
				{
				try
					{
					out.put(tempRecords.toArray(new FastqRecord[0][]));
					}
				catch (InterruptedException e)
					{
					e.printStackTrace();
					error = true;
					}
					
				tempRecords.clear();
				}
			}
		
		if (tempRecords.size() > 0)
			{
			try
				{
				out.put(tempRecords.toArray(new FastqRecord[0][]));
				}
			catch (InterruptedException e)
				{
				e.printStackTrace();
				error = true;
				}
			}
		
		try
			{
			out.put(new FastqRecord[0][0]); // End poison pill
			}
		catch (InterruptedException e1)
			{
			e1.printStackTrace();
			}
		}

	}
