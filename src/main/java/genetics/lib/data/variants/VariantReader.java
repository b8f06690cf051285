/*
 * Pull-style source of variants: callers loop on hasNext and next, may poll progress, and close it
 * when done.
 */
package genetics.lib.data.variants;

import genetics.lib.resources.variants.data.VariantGensearch;

import java.io.Closeable;
import java.io.IOException;

public interface VariantReader extends Closeable
{
	public VariantGensearch next() throws IOException;
	public boolean hasNext();
	
	public void close() throws IOException;

	public double getProgress();

	public boolean isSorted();
}
