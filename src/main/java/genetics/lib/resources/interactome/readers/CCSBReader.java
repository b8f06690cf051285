/*
 * Streams interactions from a tab-separated CCSB file using the same one-record lookahead as the
 * other readers. The constructor loads the first record, next returns it and reads the following
 * one, and hasNext reports whether a record is still buffered.
 */
package genetics.lib.resources.interactome.readers;

import genetics.lib.resources.interactome.InteractomeReader;
import genetics.lib.resources.interactome.data.Interaction;
import genetics.lib.resources.interactome.data.InteractionGeneFactory;
import genetics.lib.tools.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class CCSBReader implements InteractomeReader {

	public static final String DATA_SOURCE = "/media/user/Elements/Data/würzburg/RNASeqPaper/ccsb.1.4.tsv";

	private final BufferedReader reader;

	private Interaction next = null;
	private final InteractionGeneFactory geneFactory = new InteractionGeneFactory();

	/**
	 * Loads the given CCSB interactome file
	 */
	public CCSBReader(String source) throws IOException {
		this.reader = new BufferedReader(new FileReader(source));
		try {
			next = getNext();
		} catch (Throwable e) {
			reader.close();
			throw e;
		}
	}

	private Interaction getNext() throws IOException {
		String line = null;
		while ((line = reader.readLine()) != null) {
			// Any line starting with the column-header text is skipped wherever it appears in the
			// file; blank lines are not skipped, so they reach parseLine.
			if (!line.startsWith("entrez_gene_ida")) {
				return parseLine(line);
			}
		}
		return null;
	}

	private Interaction parseLine(String line) {
		String[] parts = line.split("\t");
		int entrezA = Utils.parseInt(parts[0], -1);
		String geneA = parts[1].toLowerCase();
		int entrezB = Utils.parseInt(parts[2], -1);
		String geneB = parts[3].toLowerCase();
		// Columns 0 to 3 hold the Entrez ID and name for gene A and then for gene B. The file
		// carries no score, so each interaction gets 0.
		return new Interaction(geneFactory.createGene(geneA, entrezA), geneFactory.createGene(geneB, entrezB), 0);

	}

	@Override
	public void close() throws IOException {
		reader.close();
	}

	@Override
	public Interaction next() throws IOException {
		Interaction temp = next;
		next = getNext();
		return temp;
	}

	@Override
	public boolean hasNext() {
		return next != null;
	}

}
