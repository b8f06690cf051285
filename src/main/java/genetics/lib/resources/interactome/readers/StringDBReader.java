/*
 * Streams scored protein links from a STRING download for one species and turns them into gene
 * interactions. The constructor resolves the species to its taxonomy ID and loads two
 * protein-to-gene maps: Entrez IDs from a shared mapping file, and names from Biomart where the
 * species is supported. It then opens the cached links file and buffers the first accepted link.
 * next and hasNext work with one record of lookahead, and close prints how many lines were dropped
 * for a low score or for unmapped proteins.
 */
package genetics.lib.resources.interactome.readers;

import genetics.lib.resources.genome.GenomeAssembly;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.species.ArabidopsisThaliana;
import genetics.lib.resources.genome.species.EColi;
import genetics.lib.resources.genome.species.Elegans;
import genetics.lib.resources.genome.species.Human;
import genetics.lib.resources.genome.species.Mouse;
import genetics.lib.resources.genome.species.PseudomonasAeruginosa;
import genetics.lib.resources.genome.species.Yeast;
import genetics.lib.resources.genome.species.custom.CustomSpecies;
import genetics.lib.resources.interactome.InteractomeReader;
import genetics.lib.resources.interactome.data.Interaction;
import genetics.lib.resources.interactome.data.InteractomeGene;
import genetics.lib.resources.mapper.ProteinMapper;
import genetics.lib.resources.services.BiomartMirrorManager;
import genetics.lib.tools.Cache;
import genetics.lib.tools.FileTools;
import genetics.lib.tools.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class StringDBReader implements InteractomeReader {

	private static final String MAPPING_URL = "https://string-db.org/mapping_files/entrez_mappings/entrez_gene_id.vs.string.v10.28042015.tsv";
	private static final String DB_URL_BASE = "https://stringdb-static.org/download/protein.links.v10.5/";
	private static final String DB_URL_END = ".protein.links.v10.5.txt.gz";

	private static final int HUMAN_ID = 9606;
	private static final int YEAST_ID = 4932;
	private static final int MOUSE_ID = 10090;
	private static final int ATHALIANA = 3702;
	private static final int ECOLI = 362663;
	private static final int C_ELEGANS = 6239;
	private static final int PSEUDOMAS_PA14 = 208963;
	private static final int PSEUDOMAS_PAO1 = 208964;

	/**
	 * Mapping from Protein to Gene name
	 */
	private final Map<String, String> nameMappingEnsembl;

	/**
	 * Mapping from Protein to Entrez ID
	 */
	private final Map<String, Integer> entrezMappingOfficial;

	private final BufferedReader reader;

	private Interaction next = null;

	private int missedInteractions = 0;

	private int interactions = 0;

	private int badScore = 0;

	private final int minScore;

	public static final int DEFAULT_MIN_SCORE = 700;

	/**
	 * Returns the same threshold for every species; the species argument is never read.
	 */
	public static int getDefaulMinScore(Species species) {
		return DEFAULT_MIN_SCORE;
	}

	/**
	 * Loads the Interactions and mappings for a species
	 */
	public StringDBReader(Species species, int version, int minScore) throws IOException {
		this.minScore = minScore;
		int speciesID = getSpeciesID(species, version);
		// An unknown species yields -1, which leaves both maps empty and the reader null, so
		// hasNext is false from the start.
		if (speciesID >= 0) {
			entrezMappingOfficial = loadEntrezMapping(MAPPING_URL);
			if (BiomartMirrorManager.isSpeciesSupported(species)) {
				nameMappingEnsembl = ProteinMapper.getProteinToGeneNameMapping(new GenomeAssembly(species, version),
						speciesID + ".");// STRING protein IDs are prefixed with the species ID
			} else {
				// species not supported by biomart
				nameMappingEnsembl = Collections.emptyMap();
			}

			String url = DB_URL_BASE + speciesID + DB_URL_END;
			File file = Cache.getLocalFile(url, url, true, false, false, false, "STRING");
			System.out.println("Load interactome from " + file.getAbsolutePath());
			reader = new BufferedReader(new InputStreamReader(FileTools.createInputStream(file)));
			reader.readLine();// ignore header
			next = loadNextInteraction();
		} else {
			entrezMappingOfficial = Collections.emptyMap();
			nameMappingEnsembl = Collections.emptyMap();
			reader = null;
		}
	}

	private int getSpeciesID(Species species, int version) {
		if (species instanceof Human) {
			return HUMAN_ID;
		} else if (species instanceof Mouse) {
			return MOUSE_ID;
		} else if (species instanceof Yeast) {
			return YEAST_ID;
		} else if (species instanceof ArabidopsisThaliana) {
			return ATHALIANA;
		} else if (species instanceof EColi) {
			return ECOLI;
		} else if (species instanceof Elegans) {
			return C_ELEGANS;
		} else if (species instanceof PseudomonasAeruginosa) {
			// Any Pseudomonas version other than PA14 is treated as PAO1.
			if (version == PseudomonasAeruginosa.Version.PA14.getID()) {
				return PSEUDOMAS_PA14;
			} else {
				return PSEUDOMAS_PAO1;
			}
		} else if (species instanceof CustomSpecies) {
			// Custom species supply their own taxonomy ID, so a negative value here also sends the
			// constructor to its empty fallback.
			return ((CustomSpecies) species).getNCBITaxonomyID();
		}
		return -1;
	}

	private Map<String, Integer> loadEntrezMapping(String url) throws IOException {
		Map<String, Integer> mapping = new HashMap<>();
		File file = Cache.getLocalFile(url, true, false, "STRING");
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			String line = reader.readLine();// ignore header
			while ((line = reader.readLine()) != null) {
				String[] parts = line.split("\t");
				try {
					// Column 0 holds the Entrez ID and column 1 the STRING protein ID; a protein
					// listed twice keeps the last ID read.
					int entrez = Integer.parseInt(parts[0]);
					mapping.put(parts[1], entrez);
				} catch (NumberFormatException e) {
					Utils.logException(e);
					// A non-numeric Entrez ID skips that row, and loading goes on.
					continue;
				}
			}
		} finally {
			reader.close();
		}
		return mapping;
	}

	@Override
	public void close() throws IOException {
		if (reader != null) {
			reader.close();
		}
		System.out.println("Could not map " + missedInteractions + " STRING DB interactions, " + interactions
				+ " in  total. Discarded " + badScore + " for score below " + minScore);
	}

	/**
	 * Gets the mapping for the gene. If no mapping exists, return null
	 */
	private InteractomeGene getMapping(String protein) {
		String name = nameMappingEnsembl.get(protein);
		Integer value = entrezMappingOfficial.get(protein);
		// A protein is usable when either map knows it. The missing part becomes "" for the name
		// or -1 for the Entrez ID. The name keeps its case, because the three-argument constructor
		// does not upper-case it.
		if (name == null && value == null) {
			return null;
		}
		return new InteractomeGene(name == null ? "" : name, "", value == null ? -1 : value.intValue());
	}

	private Interaction loadNextInteraction() throws IOException {
		String line;
		while ((line = reader.readLine()) != null) {
			// Every line read counts toward the total, including malformed and rejected lines, so
			// the closing report measures dropped lines against all lines read.
			interactions++;
			String[] parts = line.split(" ");
			if (parts.length >= 3) {
				// Lines hold protein A, protein B and the score, separated by spaces. The score
				// goes through Utils.parseInt with -1 as its fallback argument. With the default
				// threshold of 700, a line scoring 812 is kept and one scoring 650 only raises
				// badScore.
				int score = Utils.parseInt(parts[2], -1);
				if (score >= minScore) {
					InteractomeGene geneA = getMapping(parts[0]);
					InteractomeGene geneB = getMapping(parts[1]);
					if (geneA != null && geneB != null) {
						Interaction interaction = new Interaction(geneA, geneB, score);
						return interaction;
					}
					// Reached when the score passes but at least one protein has no mapping; such
					// lines are counted and skipped rather than returned.
					missedInteractions++;
				} else {
					badScore++;
				}
			} else {
				Utils.log("Bad string-db line: " + line);
			}
		}
		return null;
	}

	@Override
	public Interaction next() throws IOException {
		// Returns the buffered record and reads the next accepted one, so a null from
		// loadNextInteraction ends iteration.
		Interaction temp = next;
		next = loadNextInteraction();
		return temp;
	}

	@Override
	public boolean hasNext() {
		return next != null;
	}

}
