package genetics.apps.gnaty.coverage;

import genetics.lib.data.cnv.CoverageRegion;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.concurrent.BlockingQueue;

/**
 * Writes the coverage as BED lines: chromosome, start (0-based), end (exclusive) and coverage,
 * one line per run of equal coverage.
 */
public class CoverageBedWriter extends CoverageWriter
	{
	private final Writer writer;
	/**
	 * A writer handed in from outside may be shared by several calculators and is closed by its
	 * owner.
	 */
	private final boolean closeOnFinish;
	
	public CoverageBedWriter(BlockingQueue<CoverageRegion> in, File output) throws IOException
		{
		super(in);
		this.writer = createWriter(output);
		this.closeOnFinish = true;
		}
	
	public CoverageBedWriter(BlockingQueue<CoverageRegion> in, Writer writer)
		{
		super(in);
		this.writer = writer;
		this.closeOnFinish = false;
		}
	
	/**
	 * Opens a buffered writer for a BED file, e.g. to share it between several contigs.
	 */
	public static Writer createWriter(File output) throws IOException
		{
		return new BufferedWriter(new FileWriter(output));
		}
	
	@Override
	protected void writeRegion(CoverageRegion region) throws IOException
		{
		writer.write(region.getChromosome().getName() + "\t" + region.getStart() + "\t" + region.getStop() + "\t" + region.getMaxCoverage() + "\n");
		}
	
	@Override
	protected void finish() throws IOException
		{
		if (closeOnFinish)
			writer.close();
		}
	}
