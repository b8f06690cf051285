/*
 * Converts rows of a tab-separated molecular-interaction table into interactions between two
 * molecules, each named by its gene column and identified by an ID resolved from its source
 * database. Fields 1 to 3 describe the first molecule and fields 4 to 6 the second, each as source
 * database, molecule accession and gene name, and getGeneID picks the mapping by that source.
 * Every interaction gets score 0, and one record is buffered ahead for hasNext.
 */
package genetics.lib.resources.interactome.readers.rna;

import genetics.lib.resources.genome.Species;
import genetics.lib.resources.interactome.InteractomeReader;
import genetics.lib.resources.interactome.data.Interaction;
import genetics.lib.resources.interactome.data.InteractionGeneFactory;
import genetics.lib.resources.mapper.RNAIDMapper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class NPInterReader implements InteractomeReader {

	public static final String DATA_SOURCE = "/media/user/Elements/Data/würzburg/RNASeqPaper/interaction_NPInter[v3.0].txt";

	private final BufferedReader reader;
	private Interaction next = null;

	private final InteractionGeneFactory geneFactory = new InteractionGeneFactory();

	private final RNAIDMapper mapper;

	public NPInterReader(String source, Species species, int version) throws IOException {
		super();
		this.reader = new BufferedReader(new FileReader(source));
		try {
			this.mapper = new RNAIDMapper(species, version);
			next = getNext();
		} catch (Throwable e) {
			reader.close();
			throw e;
		}
	}

	private Interaction getNext() throws IOException {
		String line = null;
		while ((line = reader.readLine()) != null) {
			if (line.startsWith("interactionID"))
				continue;

			return parseLine(line);
		}
		return null;
	}

	private Interaction parseLine(String line) {
		String parts[] = line.split("\t");

		String sourceA = parts[1];
		String moleculeA = parts[2];
		String geneA = parts[3];
		String geneAID = getGeneID(sourceA, geneA, moleculeA);

		String sourceB = parts[4];
		String moleculeB = parts[5];
		String geneB = parts[6];
		String geneBID = getGeneID(sourceB, geneB, moleculeB);

		return new Interaction(geneFactory.createGene(geneA, geneAID), geneFactory.createGene(geneB, geneBID), 0);
	}

	/**
	 * UniProt accessions go through the Swiss-Prot map and miRBase accessions through the miRNA
	 * map, each falling back to the upper-cased gene name when unmapped. NONCODE rows use the
	 * upper-cased name directly, and any other source keeps the gene name with its case unchanged.
	 * An empty mapped value is returned as is, since only null triggers the fallback.
	 */
	private String getGeneID(String source, String gene, String molecule) {
		if (source.equalsIgnoreCase("UniProt")) {
			String id = mapper.getProteinGene(molecule);
			if (id == null)
				return gene.toUpperCase();
			return id;
		} else if (source.equalsIgnoreCase("NONCODE"))
			return gene.toUpperCase();
		else if (source.equalsIgnoreCase("miRBase")) {
			String id = mapper.getMiRNAGene(molecule);
			if (id == null)
				return gene.toUpperCase();
			return id;
		}
		return gene;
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
