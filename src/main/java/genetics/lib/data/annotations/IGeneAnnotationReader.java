package genetics.lib.data.annotations;

import genetics.lib.data.annotations.gtf.GTFEntry;

import java.io.Closeable;
import java.io.IOException;

/**
 * Interface for reading GTF files (general gene annotations, GFF/GTF)
 * 
 * 
 */
public interface IGeneAnnotationReader extends Closeable {
	/**
	 * Do we have any more entries?
	 * @return
	 */
	public boolean hasNext();

	/**
	 * Get next gene annotation
	 * @return
	 * @throws IOException
	 */
	public GTFEntry next() throws IOException;
}
