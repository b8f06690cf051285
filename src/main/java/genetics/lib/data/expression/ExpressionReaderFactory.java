/*
 * Chooses an expression reader from the input file's extension. The Gensearch reader needs only
 * the chromosome and total counts, while the Kallisto, Oxford CSV and HTSeq readers also get the
 * gene genome.
 */
package genetics.lib.data.expression;

import genetics.lib.data.expression.custom.ExpressionReaderGensearchNGS;
import genetics.lib.data.expression.htseq.ExpressionReaderHTseq;
import genetics.lib.data.expression.kallisto.ExpressionReaderKallisto;
import genetics.lib.data.expression.oxfordCSV.ExpressionReaderOxfordCSV;
import genetics.lib.resources.geneinfo.GenesGenome;
import genetics.lib.resources.genome.Chromosome;

import java.io.File;
import java.io.IOException;

public class ExpressionReaderFactory {

	public static ExpressionReader createReader(File in, Chromosome chromosome, long totalCounts, GenesGenome genome ) throws IOException{
		// Matching is case-insensitive, so "sample.GES" opens the Gensearch reader; any name not
		// ending in .ges, .tsv or .csv, ".txt" included, falls through to the HTSeq reader.
		if(in.getName().toLowerCase().endsWith(".ges"))
			return new ExpressionReaderGensearchNGS(in, chromosome, totalCounts);
		if(in.getName().toLowerCase().endsWith(".tsv"))
			return new ExpressionReaderKallisto(in, chromosome, totalCounts, genome);
		if(in.getName().toLowerCase().endsWith(".csv"))
			return new ExpressionReaderOxfordCSV(genome, chromosome, in, totalCounts);
		return new ExpressionReaderHTseq(in, chromosome, totalCounts, genome);
	}
	
	/**
	 * Extensions offered for input files; ".txt" has no branch of its own in createReader and
	 * reaches it through the HTSeq fallback.
	 */
	public static String[] getFileExtensions(){
		return new String[]{".ges", ".tsv", ".csv", ".txt"};
	}
}
