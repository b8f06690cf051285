/*
 * Supplies expressed regions one at a time: call hasNext before each next, and close the reader
 * after use.
 */
package genetics.lib.data.expression;

import genetics.lib.data.expression.data.ExpressedRegion;

import java.io.Closeable;
import java.io.IOException;

public interface ExpressionReader extends Closeable{

	public boolean hasNext() ;

	public ExpressedRegion next() throws IOException;

}
