/*
 * Loads KEGG pathways for a species from local files that Cache.getLocalFile provides for KEGG
 * REST URLs. The constructor resolves the KEGG species code and then reads the species pathway
 * list. For each valid list line it builds a PathwayKegg and reads that pathway's detail file for
 * its description and genes before adding it. A species without a code gives an empty list. main
 * loads human pathways, annotates genes and prints counts.
 */
package genetics.lib.resources.pathways.kegg;

import genetics.lib.data.genes.Gene;
import genetics.lib.resources.annnotations.id.AnnotationIDFactory;
import genetics.lib.resources.geneinfo.GenesFactory;
import genetics.lib.resources.geneinfo.GenesGenome;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.species.Human;
import genetics.lib.resources.pathways.Pathway;
import genetics.lib.resources.pathways.PathwaySource;
import genetics.lib.tools.Cache;
import genetics.lib.tools.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Pathways from KEGG data base.
 * 
 */
public class PathwaySourceKegg extends PathwaySource {

	public static final String KEGG_URL = "http://rest.kegg.jp/";
	
	/** Pattern to get list of pathways, just add species abbreviation */
	private static final String PATHWAY_LIST_SOURCE = KEGG_URL + "list/pathway/";
	private static final String PATHWAY_DETAILS = KEGG_URL + "get/";
	
	/** List of availaible pathways */
	private final List<Pathway> pathways = new ArrayList<>();
	/** KEGG species id, example "hsa" for human */
	private final String speciesID;

	public PathwaySourceKegg(Species species, int version) throws IOException {
		// speciesID must be set before loadPathwayList, which builds its URLs from it.
		this.speciesID = getSpeciesID(species, version);
		loadPathwayList();
	}

	private static String getSpeciesID(Species species, int version) {
		return species.getKeggID(version);
	}

	/**
	 * Loads the species pathway list and the details of each pathway.
	 */
	private void loadPathwayList() throws IOException {
		// A missing code only logs a warning and leaves the list empty; no exception is thrown.
		if(speciesID.isEmpty()) {
			Utils.warning("Species has no kegg source setup");
			return;
		}
		// The list URL is the base plus "list/pathway/" plus the code, for example
		// ".../list/pathway/hsa".
		File file = Cache.getLocalFile(PATHWAY_LIST_SOURCE + speciesID, true, false, "KEGG");
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
		String line = null;
		while((line = reader.readLine()) != null) {
			String[] parts = line.split("\t");
			// Only lines with exactly two tab fields are used; other lines are printed to standard
			// output.
			if(parts.length == 2) {
				// The first field must split on ':' into two parts, and the second part is the
				// pathway ID, for example "path:hsa00010" gives "hsa00010".
				String[] idParts = parts[0].split(":");
				if(idParts.length == 2) {
					// Cuts the name at the last " - ", so "Glycolysis - Homo sapiens" becomes
					// "Glycolysis"; a name without that separator is kept whole.
					int homoIndex = parts[1].lastIndexOf(" - ");
					String name = parts[1];
					if(homoIndex >= 0) {
						name = parts[1].substring(0, homoIndex);
					}
					PathwayKegg pathway = new PathwayKegg(name, idParts[1], AnnotationIDFactory.getID(3, idParts[1]));
					// Each pathway needs one detail file, read in turn before the next list line.
					loadPathwayDetails(pathway);
					pathways.add(pathway);
				}
			} else {
				System.out.println(line);
			}
		}
		// When nothing was parsed, the cached list for this URL is removed.
		if(pathways.size() == 0) {
			Cache.deleteCache(PATHWAY_LIST_SOURCE + speciesID, "KEGG");
		}
		} finally {
			reader.close();
		}
	}

	private void loadPathwayDetails(PathwayKegg pathway) throws IOException {
		String url = PATHWAY_DETAILS + pathway.getID();
		// The detail URL is the base plus "get/" plus the pathway's text ID.
		File file = Cache.getLocalFile(url, true, false, true, "KEGG");
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
		String line = null;
		boolean genesStarted = false;
		while((line = reader.readLine()) != null) {
			// Once the GENE section has started, the first line that does not begin with a space
			// or tab ends it; continuation lines are indented.
			if(genesStarted && !line.startsWith(" ") && !line.startsWith("\t")) {
				break; //end of GENES section
			}
			// Only the text on the DESCRIPTION line itself is kept, and a later DESCRIPTION line
			// would replace it.
			if(line.startsWith("DESCRIPTION ")) {
				String description = line.substring("DESCRIPTION ".length());
				pathway.setDescription(description);
			}
			
			if(!genesStarted && line.startsWith("GENE")) {
				genesStarted = true;
			}
			if(genesStarted) {
				if(line.startsWith("GENE")) {
					// Drops the keyword up to the first space, so the first gene on the header
					// line is parsed like the indented ones.
					line = line.substring(line.indexOf(" "));
				}
				if(line == null) {
					continue;
				}
				line = line.trim();
				int spaceIndex = line.indexOf(" ");
				// Lines with no space after trimming have no name part and are skipped.
				if(spaceIndex < 0) {
					continue;
				}
				String entrezId = line.substring(0, spaceIndex);
				// A numeric first token is taken as the Entrez ID. For example, "7157 TP53; tumor
				// protein p53" gives ID 7157 and the name "TP53". A numeric line without ';' adds
				// no gene.
				int id = Utils.parseInt(entrezId, -1);
				if(id != -1) {
					line = line.substring(entrezId.length()).trim();
					int semicolonIndex = line.indexOf(";");
					if(semicolonIndex >= 0) {
						String name = line.substring(0, semicolonIndex);
						pathway.addGene(Arrays.asList(new String[]{name}), id);
					}
				} else {
					// For a non-numeric token, for example "ABC X1; desc", the name is "X1" and
					// the gene is stored with names ["X1", "ABC"] and ID -1.
					line = line.substring(entrezId.length()).trim();
					int semicolonIndex = line.indexOf(";");
					String name = "";
					if(semicolonIndex >= 0) {
						name = line.substring(0, semicolonIndex);
					}
					List<String> names = new ArrayList<>(2);
					if(!name.isEmpty() && !name.contains(" ")) {
						//name may be empty or name my contain description instead of real name
						names.add(name);
					}
					// The token itself is always added, so the names are never empty and
					// annotateGenes can match them by name.
					names.add(entrezId);
					pathway.addGene(names, -1);
				}
			}
		}
		} finally {
			reader.close();
		}
	}

	@Override
	public List<Pathway> getPathways() {
		return pathways;
	}

	@Override
	public String getName() {
		return "Kegg";
	}

	public static void main(String[] args) throws IOException {
		Species species = Species.getSpecies("Human");
		PathwaySourceKegg pathways = new PathwaySourceKegg(species, species.getDefaultVersion().getID());
		
		GenesGenome genes = GenesGenome.getSpeciesGenes(GenesFactory.Genesource.Ensembl, species, Human.Version.HG19.id, "");
		
		Set<String> geneIds = new HashSet<>();
		for(Pathway pathwayEntry : pathways.pathways) {
			for(Pathway.PathwayGene gene : pathwayEntry.getGenes()) {
				// Counts unique genes by their first name only.
				geneIds.add(gene.names.get(0));
			}
			if(pathwayEntry.getName().equalsIgnoreCase("micrornas in cancer")) {
				System.out.println("!!!!!!!");
				for(Pathway.PathwayGene gene : pathwayEntry.getGenes()) {
					for(String name : gene.names) {						
						System.out.println(gene.id + " " + name);
					}
				}
			}
		}
		System.out.println("Unique gene ids " + geneIds.size());
		pathways.annotateGenes(genes.getAll());
		
		int annotatedCount = 0;
		for(Gene gene : genes.getAll()) {
			if(gene.getPathways().size() > 0) {
				annotatedCount++;
			}
		}
		// Looks up MIR27A and prints the pathways that annotateGenes attached to it.
		Gene mir27a = genes.getGeneByName(Chromosome.FAKE_CHROMOSOME, "MIR27A");
		System.out.println(mir27a.getName());
		for(Pathway pathway : mir27a.getPathways()) {
			System.out.println(pathway.getName());
		}
		System.out.println("Annotated genes " + annotatedCount);
	}

}
