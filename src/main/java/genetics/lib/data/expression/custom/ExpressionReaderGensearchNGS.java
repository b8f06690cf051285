/*
 * Reads the gzip-compressed binary expression format that ExpressionWriterGensearchNGS produces.
 * The constructor checks and reads the header, then reads the first record ahead into a lookahead
 * field. hasNext only tests that lookahead; next returns it and reads the following record. The
 * end of the stream turns the lookahead into null, which ends the iteration.
 */
package genetics.lib.data.expression.custom;

import genetics.lib.data.expression.ExpressionReader;
import genetics.lib.data.expression.data.ExpressedRegion;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.Species;
import genetics.lib.tools.Utils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class ExpressionReaderGensearchNGS implements ExpressionReader{

	private final DataInputStream reader;
	private final Chromosome chromosome;
	private ExpressedRegion next = null;
	private int version = -1;
	private Species species = Species.UNKNOWN;
	private final long totalReads;
	
	public ExpressionReaderGensearchNGS(File in, Chromosome chromosome, long totalReads) throws IOException {
		this(open(in), chromosome, totalReads);
	}
	
	/**
	 * Closes the file stream when the gzip header can't be read, since no wrapping stream exists
	 * yet to close it.
	 */
	private static InputStream open(File in) throws IOException {
		FileInputStream fileStream = new FileInputStream(in);
		try{
			return new BufferedInputStream(new GZIPInputStream(fileStream));
		}catch(IOException | RuntimeException e){
			fileStream.close();
			throw e;
		}
	}
	
	/**
	 * The header is read here, so a bad magic value or short header closes the stream before the
	 * exception reaches the caller.
	 */
	private ExpressionReaderGensearchNGS(InputStream in, Chromosome chromosome, long totalReads) throws IOException {
		reader = new DataInputStream(new BufferedInputStream(in));
		this.chromosome = chromosome;
		this.totalReads = totalReads;		
		try{
			readHeader();
		}catch(IOException | RuntimeException e){
			reader.close();
			throw e;
		}
	}
	
	/**
	 * Format: a 16-bit length, then that many bytes, decoded with the platform default charset.
	 */
	private String readString() throws IOException{
		short lenght = reader.readShort();
		byte[] temp = new byte[lenght];
		reader.readFully(temp);
		return new String(temp);
	}
	

	/**
	 * Header order: magic int, version int, species string, chromosome version int, then, from
	 * version 3 on, the chromosome name. Below version 3 only a warning is given and no record is
	 * read, so hasNext is false at once.
	 */
	private void readHeader() throws IOException{
		if(reader.readInt() != ExpressionWriterGensearchNGS.MAGIC_VALUE)
			throw new IOException("Input file is corrupt");
		version = reader.readInt();
		String speciesName = readString();
		species = Species.getSpecies(speciesName);
		reader.readInt(); // chromosome version
		if(version < 3){
			Utils.warning("Expression file version is too old");
		}else{
			readString(); // chromosome name
			next = readExpression();
		}
	}

	public int getVersion() {
		return version;
	}

	public Species getSpecies() {
		return species;
	}
	
	/**
	 * Fields are read in the order addRegion writes them. An EOFException anywhere in a record
	 * returns null, so a truncated last record is dropped rather than reported.
	 */
	private ExpressedRegion readExpression() throws IOException{
		try{
			char typeID			= reader.readChar();
			ExpressedRegion.ExpressedRegionType type	= ExpressedRegion.ExpressedRegionType.getById(typeID);
			String name			= readString();
			String id			= readString();
			int start		 		= reader.readInt();
			int stop	 				= reader.readInt();
			ExpressedRegion region	= new ExpressedRegion(type, chromosome, name, start, stop, totalReads);
			region.setId(id);
			
			region.setSubRegionsLength(reader.readInt());
			region.setAlignedSequences(reader.readInt());
			region.setProbableMismatch(reader.readInt());
			region.setExclusiveSequences(reader.readInt());
			return region;
		}catch(EOFException e){
			return null;
		}
	}
	
	/**
	 * Once the records are used up this returns null, and each further call stays null because the
	 * ended stream keeps raising EOFException.
	 */
	@Override
	public ExpressedRegion next() throws IOException {
		ExpressedRegion temp	= next;
		next = readExpression();
		return temp;
	}
	
	@Override
	public boolean hasNext(){
		return next != null;
	}

	@Override
	public void close() throws IOException {
		reader.close();
	}
	

}
