/*
 * Writes expressed regions to a gzip-compressed binary file for ExpressionReaderGensearchNGS. The
 * header is written during construction, each addRegion appends one fixed-order record, and close
 * flushes and finishes the compressed stream. The summary counters aren't part of this format and
 * are ignored.
 */
package genetics.lib.data.expression.custom;

import genetics.lib.data.expression.ExpressionWriter;
import genetics.lib.data.expression.data.ExpressedRegionAbstract;
import genetics.lib.resources.genome.Chromosome;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class ExpressionWriterGensearchNGS implements ExpressionWriter {

	/**
	 * First int of every file; the reader rejects any input that doesn't start with it.
	 */
	public static final int MAGIC_VALUE = 0x20fa2ebc;

	private final DataOutputStream dataOut;



	/**
	 * Closing dataOut closes the whole chain, which writes the gzip trailer; without close the
	 * file can't be read back.
	 */
	public ExpressionWriterGensearchNGS(Chromosome chromosome, File out ) throws IOException {
		this(chromosome, new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(out))));
	}

	private ExpressionWriterGensearchNGS(Chromosome chromosome, OutputStream out ) throws IOException {
		dataOut	= new DataOutputStream(new BufferedOutputStream(out));
		writeHeader(chromosome);
	}

	/**
	 * writeBytes keeps only the low byte of each char, so the length written matches the byte
	 * count the reader expects.
	 */
	private void writeString(String data) throws IOException{
		dataOut.writeShort(data.length());
		dataOut.writeBytes(data);
	}

	private void writeHeader(Chromosome chromosome) throws IOException{
		dataOut.writeInt(MAGIC_VALUE);
		dataOut.writeInt(VERSION);
		writeString(chromosome.getSpecies().getName());
		dataOut.writeInt(chromosome.getVersion());
		writeString(chromosome.getName());


	}

	/**
	 * These five setters keep nothing, because the format has no place for the counters.
	 */
	@Override
	public void setNoFeatureCount(int noFeatureCount) {
	}

	@Override
	public void setAmbigousCount(int ambigousCount) {
	}

	@Override
	public void setLowQualityCount(int lowQualityCount) {
	}

	@Override
	public void setNotAlignedCount(int notAlignedCount) {
	}

	@Override
	public void setAlignmentNotUniqueCount(int alignmentNotUniqueCount) {
	}

	/**
	 * The field order here must match readExpression in the reader, or every later field is read
	 * misaligned.
	 */
	@Override
	public void addRegion(ExpressedRegionAbstract expressed) throws IOException {
		dataOut.writeChar(expressed.getType().getId());
		writeString(expressed.getName());
		writeString(expressed.getId());
		dataOut.writeInt(expressed.getStart());
		dataOut.writeInt(expressed.getStop());
		dataOut.writeInt(expressed.getSubRegionsLength());
		dataOut.writeInt(expressed.getAlignedSequences());
		dataOut.writeInt(expressed.getProbableMismatch());
		dataOut.writeInt(expressed.getExclusiveSequences());
	}

	@Override
	public void close() throws IOException {
		dataOut.close();
	}


	/**
	 * The reader reads the chromosome name and records only when the version is 3 or above.
	 */
	public static final int VERSION 	= 4;
}
