/*
 * Common contract for variant output formats: a record is written for either one variant or a base
 * variant with one entry per patient, and the writer must be closed when done.
 */
package genetics.lib.data.variants.writer;

import genetics.lib.resources.variants.data.VariantGensearch;

import java.io.Closeable;
import java.io.IOException;

public interface VariantsWriter extends Closeable {

	public void write(String chr, VariantGensearch variant, String transcript) throws IOException;

	public void write(String chr, VariantGensearch base, VariantGensearch[] patients, String transcript) throws IOException;

	@Override
	public void close() throws IOException;

}
