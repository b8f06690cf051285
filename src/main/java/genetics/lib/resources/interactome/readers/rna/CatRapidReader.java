/*
 * Parses a tab-separated interaction table into interactions from one fixed gene to target
 * proteins, optionally filtering rows by a source flag and a minimum star score. The first column
 * of each row holds a target descriptor and a source descriptor separated by a space. The target's
 * protein accession is mapped to a gene name through RNAIDMapper, and a name cut from the
 * descriptor is used when the mapping fails. One parsed interaction is kept ahead, so the setters
 * only affect rows read after the one the constructor already buffered.
 */
package genetics.lib.resources.interactome.readers.rna;

import genetics.lib.data.genes.Gene;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.interactome.InteractomeReader;
import genetics.lib.resources.interactome.data.Interaction;
import genetics.lib.resources.interactome.data.InteractionGeneFactory;
import genetics.lib.resources.interactome.data.InteractomeGene;
import genetics.lib.resources.mapper.RNAIDMapper;
import genetics.lib.tools.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class CatRapidReader implements InteractomeReader {

	public static final String DATA_SOURCE = "data/interactome/catrapid/all_interactions.91361.LINC00862.txt";

	private final BufferedReader reader;
	private Interaction next = null;

	private final InteractionGeneFactory geneFactory = new InteractionGeneFactory();

	private final RNAIDMapper mapper;

	// 0 keeps all interactions, a higher value drops those with fewer stars
	private double minStars = 0;

	private boolean requireSource = false;

	private final InteractomeGene gene;

	public CatRapidReader(String source, Species species, int version, Gene gene) throws IOException {
		super();
		this.gene = new InteractomeGene(gene.getName(), gene.getEntrezId());
		this.reader = new BufferedReader(new FileReader(source));
		// Closes the file if loading the mapper or reading the first record fails, so the handle
		// is not left open.
		try {
			this.mapper = new RNAIDMapper(species, version);
			next = getNext();
		} catch (Throwable e) {
			reader.close();
			throw e;
		}
	}

	public void setMinStars(double minStars) {
		this.minStars = minStars;
	}

	public void setNeedsSource(boolean required) {
		this.requireSource = required;
	}

	private Interaction getNext() throws IOException {
		String line = null;
		while ((line = reader.readLine()) != null) {
			if (line.startsWith("#"))
				continue;

			// Rows rejected by the filters come back as null and are skipped rather than ending
			// the stream.
			Interaction interaction = parseLine(line);
			if (interaction != null)
				return interaction;
		}
		return null;
	}

	public static String getSourceName(String data) {
		int start = data.indexOf("_");
		if (start >= 0)
			data = data.substring(start + 1);
		int stop = data.indexOf("_");
		if (stop >= 0)
			data = data.substring(0, stop);
		stop = data.indexOf(".");
		if (stop >= 0)
			data = data.substring(0, stop);
		return data;
	}

	/**
	 * Takes the third '|' field and drops a single underscore suffix, so "x|P1|ABC_HUMAN" gives
	 * "ABC"; with two or more underscores the field is returned whole, and with fewer than three
	 * fields the input is returned unchanged.
	 */
	public static String getTargetName(String data) {
		String tokens[] = data.split("\\|");
		if (tokens.length >= 3) {
			String temp[] = tokens[2].split("_");
			if (temp.length == 2)
				return temp[0];
			return tokens[2];
		}
		return data;
	}

	public static String getTargetProtein(String data) {
		String tokens[] = data.split("\\|");
		if (tokens.length >= 2)
			return tokens[1];
		return data;
	}

	private Interaction parseLine(String line) {
		String parts[] = line.split("\t");

		String[] interaction = parts[0].split(" ");

		getSourceName(interaction[1]);
		String targetName = getTargetName(interaction[0]);

		String targetProtein = mapper.getProteinGene(getTargetProtein(interaction[0]));
		if (targetProtein == null || targetProtein.isEmpty())
			targetProtein = targetName;

		boolean hasSource = !parts[4].equalsIgnoreCase("NO");
		if (requireSource && !hasSource)
			return null;

		// An unparseable star column becomes -1, so even the default minimum of 0 drops such rows.
		double starScore = Utils.parseDouble(parts[8], -1);
		if (minStars > starScore)
			return null;

		return new Interaction(gene, geneFactory.createGene(targetName, targetProtein), starScore);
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
