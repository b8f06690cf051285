/*
 * Chooses an expression writer from the output file's extension.
 */
package genetics.lib.data.expression;

import genetics.lib.data.expression.custom.ExpressionWriterGensearchNGS;
import genetics.lib.data.expression.htseq.ExpressionWriterHTSeq;
import genetics.lib.resources.genome.Chromosome;

import java.io.File;
import java.io.IOException;

public class ExpressionWriterFactory {

	public static ExpressionWriter createWriter(File out, Chromosome chr ) throws IOException{
		// Case-insensitive: ".ges" gives the Gensearch binary writer; any other name gives the
		// HTSeq writer.
		if(out.getName().toLowerCase().endsWith(".ges"))
			return new ExpressionWriterGensearchNGS(chr, out);
		return new ExpressionWriterHTSeq(out);
	}
	

}
