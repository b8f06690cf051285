/*
 * Reads one prediction table from a text report and turns each row into an interaction between the
 * gene given to the constructor and the row's first token as a target gene. The constructor skips
 * to the table header and buffers the first interaction, so hasNext only checks that buffer and
 * next swaps it for a freshly read one.
 */
package genetics.lib.resources.interactome.readers.rna;

import genetics.lib.data.genes.Gene;
import genetics.lib.resources.interactome.InteractomeReader;
import genetics.lib.resources.interactome.data.Interaction;
import genetics.lib.resources.interactome.data.InteractomeGene;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class AlggenReader implements InteractomeReader {

	public static String DATA_SOURCE = "/media/user/Elements/Data/würzburg/RNASeqReal1/alggen.txt";

	private final BufferedReader reader;
	private Interaction next;

	private final InteractomeGene gene;

	public AlggenReader(String source, Gene gene) throws IOException {
		this.gene = new InteractomeGene(gene.getName(), gene.getEntrezId());
		this.reader = new BufferedReader(new FileReader(source));
		// skip ahead to the table header
		String line = null;
		while ((line = reader.readLine()) != null)
			if (line.startsWith("NAME; MATRIX_WIDTH;"))
				break;
		// If the header line never appears, the file is already exhausted here, so the first
		// record is null and hasNext is false.
		next = readNext();
	}

	private Interaction readNext() throws IOException {
		String line = null;
		while ((line = reader.readLine()) != null) {

			if (line.contains("PROMO predictions detail"))
				return null;

			line = line.trim();
			// Lines with no inner space after trimming are skipped; for "SP1 0.9 x" the target is
			// named "SP1", with id -1 and score 0.
			if (!line.isEmpty() && line.indexOf(" ") > 0) {
				InteractomeGene temp = new InteractomeGene(line.substring(0, line.indexOf(" ")), -1);
				Interaction interaction = new Interaction(gene, temp, 0);
				return interaction;
			}

		}
		return null;
	}

	@Override
	public void close() throws IOException {
		reader.close();
	}

	@Override
	public Interaction next() throws IOException {
		Interaction temp = next;
		next = readNext();
		return temp;
	}

	@Override
	public boolean hasNext() {
		return next != null;
	}

}
