/*
 * Streams gene counts from an HTSeq-style two-column tab file, turning each line whose ID matches
 * a gene on the given chromosome into a Gene region. The constructor reads the first region ahead
 * into next. hasNext reports whether that lookahead exists, and next returns it while reading the
 * following one, so the file position always stays one region ahead of the caller.
 */
package genetics.lib.data.expression.htseq;

import genetics.lib.data.expression.ExpressionReader;
import genetics.lib.data.expression.data.ExpressedRegion;
import genetics.lib.data.genes.Gene;
import genetics.lib.resources.geneinfo.GenesGenome;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.tools.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ExpressionReaderHTseq implements ExpressionReader {
	private final BufferedReader reader;
	private final Chromosome chromosome;
	private final long totalReads;
	private final GenesGenome genes;
	private ExpressedRegion next;

	public ExpressionReaderHTseq(File input, Chromosome chromosome,
			long totalReads, GenesGenome genes) throws IOException {
		this.reader = new BufferedReader(new FileReader(input));
		this.chromosome = chromosome;
		this.totalReads = totalReads;
		this.genes = genes;

		this.next = readExpression();
	}

	public boolean hasNext() {
		return next != null;
	}

	/**
	 * Loops past lines whose ID is not a gene of this chromosome, but ends the whole stream at end
	 * of file or at any line that does not split into exactly two tab fields.
	 */
	private ExpressedRegion readExpression() throws IOException {
		while (true) {
			String line = reader.readLine();
			if (line == null)
				return null;
			// summary lines at the end of the file start with "__"
			if (line.startsWith("__"))
				return null;
			String[] parts = line.split("\t");
			if (parts.length != 2)
				return null;

			String id = parts[0];
			Gene gene = genes.getGeneByID(chromosome, id);
			if(gene==null)
				continue;
			
			ExpressedRegion region = new ExpressedRegion(ExpressedRegion.ExpressedRegionType.Gene,gene.getChromosome(),gene.getName(),gene.getStart(),gene.getStop(),totalReads);
			region.setId(id);
			region.setAlignedSequences(Utils.parseInt(parts[1], 0));
			region.setSubRegionsLength(gene.getLength());
			region.setProbableMismatch(0);
			// Mismatch is fixed at 0 and every counted read is treated as exclusive, so the
			// aligned and exclusive counts are always equal.
			region.setExclusiveSequences(region.getAlignedSequences());
			
			return region;
		}

	}

	public ExpressedRegion next() throws IOException {
		ExpressedRegion temp = next;
		next = readExpression();
		return temp;
	}

	@Override
	public void close() throws IOException {
		reader.close();
	}

}
