/*
 * Contract for readers that hand out FASTQ records one at a time, along with an error flag and a
 * progress fraction.
 */
package genetics.lib.data.sequences.fastq;

import java.io.File;
import java.io.IOException;

public interface RawDataReader
{
	public abstract FastqRecord next() throws IOException;

	public abstract boolean hasNext();

	public abstract boolean hasErrors();

	public abstract void close() throws IOException;

	public abstract File getFile();

	public abstract double getAdvancement();

}
