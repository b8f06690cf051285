package genetics.apps.gnaty.coverage;

import genetics.lib.data.binaryamount.BinaryAmountFactory;
import genetics.lib.data.binaryamount.interfaces.SequentialBinaryWriter;
import genetics.lib.data.cnv.CoverageRegion;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;

/**
 * Writes the coverage into the binary .cov format, one amount per position of the chromosome.
 * Positions between the runs are written as zero coverage.
 */
public class CoverageGensearchWriter extends CoverageWriter
	{
	/**
	 * Largest amount the binary format can hold (unsigned 16 bit).
	 */
	private static final int MAX_AMOUNT = 0xFFFF;
	
	private final SequentialBinaryWriter writer;
	/**
	 * Next position the binary writer expects. It starts at position 0 of the chromosome.
	 */
	private int position = 0;
	
	/**
	 * @param in Runs of equal coverage, ordered by position
	 * @param output Binary coverage file
	 * @param offset Position on the chromosome where the calculated part begins
	 */
	public CoverageGensearchWriter(BlockingQueue<CoverageRegion> in, File output, int offset) throws IOException
		{
		super(in);
		this.writer = BinaryAmountFactory.createSequentialWriter(output, offset);
		}
	
	@Override
	protected void writeRegion(CoverageRegion region) throws IOException
		{
		// Depths above the format's maximum are stored as the maximum.
		int value = Math.min(MAX_AMOUNT, region.getMaxCoverage());
		
		// Positions already written (a run starting before the current position) are not written
		// again; a gap before the run is filled with zeros.
		for (; position < region.getStop(); position++)
			{
			if (position < region.getStart())
				writer.writeAmount(0);
			else
				writer.writeAmount(value);
			}
		}
	
	@Override
	protected void finish() throws IOException
		{
		writer.close();
		}
	}
