/*
 * Streams interactions from a tab-separated BioGRID file, keeping one record of lookahead. The
 * constructor parses the first data line, hasNext checks whether a buffered record exists, and
 * next hands that record out while reading the following one. Callers must call close when they
 * are done.
 */
package genetics.lib.resources.interactome.readers;

import genetics.lib.resources.interactome.InteractomeReader;
import genetics.lib.resources.interactome.data.Interaction;
import genetics.lib.resources.interactome.data.InteractionGeneFactory;
import genetics.lib.tools.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads a Biogrid interactome.
 */
public class BioGridReader implements InteractomeReader {

	public static final String DATA_LOCATION = "/media/user/Elements/Data/würzburg/RNASeqPaper/BIOGRID-ORGANISM-Homo_sapiens-3.4.138.tab2.txt";

	private final BufferedReader reader;

	private Interaction next = null;

	private final InteractionGeneFactory geneFactory = new InteractionGeneFactory();

	/**
	 * Loads the given Biogrid interactome file
	 */
	public BioGridReader(String source) throws IOException {
		this.reader = new BufferedReader(new FileReader(source));
		// If reading the first record fails, the file is closed before the error is rethrown,
		// because the caller never receives an object it could close.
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
			if (line.length() > 0 && line.charAt(0) != '#') {
				return parseLine(line);
			}
		}
		return null;
	}

	private Interaction parseLine(String line) {
		// Each row needs at least 19 tab-separated columns. Entrez IDs come from columns 1 and 2,
		// names from columns 7 and 8, and the score from column 18, where "-" leaves the score at
		// 0.
		String[] parts = line.split("\t");
		int entrezA = Utils.parseInt(parts[1], -1);
		String geneA = parts[7].toLowerCase();
		int entrezB = Utils.parseInt(parts[2], -1);
		String geneB = parts[8].toLowerCase();
		String scoreString = parts[18];
		double score = 0;
		if (!scoreString.equals("-")) {
			score = Utils.parseDouble(scoreString, 0);
		}
		return new Interaction(geneFactory.createGene(geneA, entrezA), geneFactory.createGene(geneB, entrezB), score);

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
