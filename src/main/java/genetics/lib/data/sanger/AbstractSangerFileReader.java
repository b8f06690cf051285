package genetics.lib.data.sanger;

import java.io.IOException;

/**
 * Base of the readers for the trace files of Sanger sequencing.
 */
public abstract class AbstractSangerFileReader
{
	/**
	 * Releases the file.
	 */
	public abstract void close() throws IOException;
}
