/*
 * Builds a transcript lookup for one chromosome, then streams the file with one-region lookahead.
 * Each matching line yields a Transcript region immediately and adds its count to a per-gene
 * region kept in geneMap. Only after end of file are the accumulated gene regions moved to
 * geneRegions and handed out one per call. The caller therefore sees all transcripts before any
 * gene, with genes in HashMap iteration order rather than file order.
 */
package genetics.lib.data.expression.kallisto;

import genetics.lib.data.expression.ExpressionReader;
import genetics.lib.data.expression.data.ExpressedRegion;
import genetics.lib.data.genes.Gene;
import genetics.lib.data.genes.Transcript;
import genetics.lib.resources.geneinfo.GenesGenome;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.tools.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Kallisto reader. Returns one transcript region per known transcript line and,
 * once the file is exhausted, one gene region per gene summing the counts of
 * its transcripts.
 *
 */
public class ExpressionReaderKallisto implements ExpressionReader {

	private final BufferedReader reader;
	private final Chromosome chromosome;
	private final long totalReads;
	private final GenesGenome genes;
	private ExpressedRegion next;

	private final Map<String, Transcript> transcriptMap = new HashMap<String, Transcript>();
	private final Map<Gene, ExpressedRegion> geneMap = new HashMap<Gene, ExpressedRegion>();
	private List<ExpressedRegion> geneRegions = new ArrayList<ExpressedRegion>();
	/**
	 * A value of -1 means the gene regions have not yet been moved out of geneMap; afterwards it
	 * is the position of the next gene region to return.
	 */
	private int geneIndex = -1;

	public ExpressionReaderKallisto(File input, Chromosome chromosome,
			long totalReads, GenesGenome genes) throws IOException {
		this.reader = new BufferedReader(new FileReader(input));
		this.chromosome = chromosome;
		this.totalReads = totalReads;
		this.genes = genes;

		// Lookup covers the transcripts of the genes on the given chromosome, keyed by Ensembl ID,
		// so lines of other chromosomes are skipped as unknown.
		for (Gene gene : genes.getAll()) {
			if (!chromosome.equals(gene.getChromosome()))
				continue;
			for (int i = 0; i < gene.getTranscripts(); i++) {
				Transcript transcript = gene.getTranscript(i);
				transcriptMap.put(transcript.getEnsemblId(), transcript);
			}
		}

		// On failure the reader is closed before rethrowing, because the caller never receives an
		// object it could close.
		try {
			// skip header line
			reader.readLine();

			this.next = readExpression();
		} catch (IOException | RuntimeException e) {
			reader.close();
			throw e;
		}
	}

	private ExpressedRegion readExpression() throws IOException {
		while (true) {
			String line = reader.readLine();
			if (line == null)
				break;
			// A limit of -1 keeps trailing empty fields, so column positions stay fixed.
			String[] parts = line.split("\t", -1);
			Transcript transcript = transcriptMap.get(parts[0]);
			if (transcript == null)
				continue;

			ExpressedRegion region = new ExpressedRegion(
					ExpressedRegion.ExpressedRegionType.Transcript, chromosome,
					transcript.getName(), transcript.getStart(),
					transcript.getStop(), totalReads);
			region.setId(transcript.getID());
			// The fourth column is parsed as a decimal and truncated toward zero, so 12.7 counts
			// as 12 reads.
			int sequences = (int) Utils.parseDouble(parts[3], 0);
			region.setAlignedSequences(sequences);
			region.setSubRegionsLength(transcript.getLength());
			region.setProbableMismatch(0);
			region.setExclusiveSequences(region.getAlignedSequences());

			Gene gene = transcriptMap.get(parts[0]).getGene();
			if (!geneMap.containsKey(gene)) {
				ExpressedRegion geneRegion = new ExpressedRegion(
						ExpressedRegion.ExpressedRegionType.Gene, chromosome, gene.getName(),
						gene.getStart(), gene.getStop(), totalReads);
				geneRegion.setId(gene.getID());
				geneRegion.setSubRegionsLength(0);
				geneRegion
						.setSubRegionsLength(gene.getTranscript(
								gene.getSelectedTranscriptIndex())
								.getSubRegionsLength());
				geneMap.put(gene, geneRegion);
			}

			ExpressedRegion geneRegion = geneMap.get(gene);

			// Gene totals sum their transcripts: transcripts with 10 and 5 reads give a gene with
			// 15 aligned and 15 exclusive reads.
			geneRegion.setAlignedSequences(geneRegion.getAlignedSequences()
					+ sequences);
			geneRegion.setExclusiveSequences(geneRegion
					.getExclusiveSequences()
					+ sequences);

			return region;
		}

		// This block runs only on the first call that reaches end of file. Later calls skip it and
		// walk geneRegions by geneIndex until null ends the stream.
		if (geneIndex == -1) {
			geneRegions.addAll(geneMap.values());
			geneMap.clear();
			geneIndex = 0;
		}

		if (geneIndex < geneRegions.size())
			return geneRegions.get(geneIndex++);

		return null;
	}

	public void close() throws IOException {
		transcriptMap.clear();
		reader.close();
	}

	public boolean hasNext() {
		return next != null;
	}

	public ExpressedRegion next() throws IOException {
		ExpressedRegion temp = next;
		next = readExpression();
		return temp;
	}

	
}
