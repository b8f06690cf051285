/*
 * Receives coverage regions one at a time and is closed when writing ends.
 */
package genetics.lib.data.cnv;

import java.io.Closeable;
import java.io.IOException;

public interface CNVWriter extends Closeable {

	void addRegion(CoverageRegion region) throws IOException;
	
}
