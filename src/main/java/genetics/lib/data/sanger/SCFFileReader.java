/*
 * Reads the header of an SCF trace file on construction and exposes its sample and base counts.
 * The stream stays open after the constructor until close; if the header is rejected, the
 * constructor closes it before rethrowing.
 */
package genetics.lib.data.sanger;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.cojen.dirmi.io.BufferedInputStream;

public class SCFFileReader extends AbstractSangerFileReader
{
	private static final byte[] MAGIC_NUMBER = ".scf".getBytes();

	private DataInputStream in;

	private int samples;
	private int bases;

	public SCFFileReader(String file) throws IOException
	{
		in = new DataInputStream(new BufferedInputStream(new FileInputStream(new File(file))));

		try
		{
			readHeader();
		}
		catch (IOException e)
		{
			in.close();
			throw e;
		}
	}

	private void readHeader() throws IOException
	{
		byte[] magicNumber = new byte[4];
		in.read(magicNumber);
		if (!Arrays.equals(magicNumber, MAGIC_NUMBER))
		{
			throw new IOException();
		}

		// DataInputStream reads these ints big-endian; the second header int is read and
		// discarded.
		samples = in.readInt();
		in.readInt();
		bases = in.readInt();
	}

	public int getSamples()
	{
		return samples;
	}

	public int getBases()
	{
		return bases;
	}

	@Override
	public void close() throws IOException
	{
		in.close();
	}

}
