/*
 * Streams miRNA-target predictions from a tab-separated file, each row becoming an interaction
 * from a miRNA gene to a target gene with the score from column 15. The miRNA side is named
 * through RNAIDMapper's miRBase accession map; the target keeps its name and an Entrez id parsed
 * from column 3. One record is read ahead, so hasNext reports whether that buffer is set.
 */
package genetics.lib.resources.interactome.readers.rna;

import genetics.lib.resources.genome.Species;
import genetics.lib.resources.interactome.InteractomeReader;
import genetics.lib.resources.interactome.data.Interaction;
import genetics.lib.resources.interactome.data.InteractionGeneFactory;
import genetics.lib.resources.mapper.RNAIDMapper;
import genetics.lib.tools.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MirandaReader implements InteractomeReader {

	public static final String DATA_SOURCE = "/home/user/Downloads/RNA/miranda/human_predictions_S_C_aug2010.txt";

	private final BufferedReader reader;
	private Interaction next = null;

	private final InteractionGeneFactory geneFactory = new InteractionGeneFactory();

	private final RNAIDMapper mapper;

	public MirandaReader(String source, Species species, int version) throws IOException {
		super();
		this.reader = new BufferedReader(new FileReader(source));
		try {
			this.mapper = new RNAIDMapper(species, version);
			// If the mapper's data load or the first read fails, the file is closed before the
			// error is passed on.
			next = getNext();
		} catch (Throwable e) {
			reader.close();
			throw e;
		}
	}

	private Interaction getNext() throws IOException {
		String line = null;
		while ((line = reader.readLine()) != null) {
			// Only lines with this header prefix are skipped; every other line is handed to
			// parseLine.
			if (line.startsWith("#mirbase_acc"))
				continue;

			return parseLine(line);
		}
		return null;
	}

	private Interaction parseLine(String line) {
		String parts[] = line.split("\t");

		String mirnaID = parts[0];
		String mirnaName = parts[1];

		// The accession is looked up as given; if
		// nothing matches, the upper-cased miRNA name is used.
		String rnaGeneName = mapper.getMiRNAGene(mirnaID);
		if(rnaGeneName == null || rnaGeneName.isEmpty())
			rnaGeneName = mirnaName.toUpperCase();

		String entrezID = parts[2];
		String geneName = parts[3];
		// A non-numeric Entrez id becomes -1 and a non-numeric score becomes 0.
		return new Interaction(geneFactory.createGene(mirnaName, rnaGeneName), geneFactory.createGene(geneName, Utils.parseInt(entrezID, -1)), Utils
				.parseDouble(parts[14], 0));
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
