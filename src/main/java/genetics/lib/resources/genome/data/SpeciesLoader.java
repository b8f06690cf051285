/*
 * Reads a JSON array of species definitions with Gson and turns each entry into a CustomSpecies.
 * Each resulting genome version carries per-chromosome NCBI names and ploidy, Ensembl details and
 * a RefSeq URL. The JSON classes only hold data. loadFile walks each species, then each of its
 * versions, then each version's chromosome map, and resolves every chromosome key to a position in
 * the species' chromosome list through getChromosomeIndex. main prints what a sample file yields.
 */
package genetics.lib.resources.genome.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.GenomeVersion;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.data.json.ChromosomeJSON;
import genetics.lib.resources.genome.data.json.SpeciesJSON;
import genetics.lib.resources.genome.data.json.VersionJSON;
import genetics.lib.resources.genome.species.custom.CustomChromosomeInfo;
import genetics.lib.resources.genome.species.custom.CustomSpecies;
import genetics.lib.resources.genome.species.custom.CustomSpecies.CustomGenomeVersion;
import genetics.lib.tools.Utils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SpeciesLoader {
	
	/**
	 * Added to each JSON id so custom species stay clear of the small fixed ids that built-in
	 * species return, such as 1, 3 and 7; a JSON id of 5 becomes 10005.
	 */
	private static final int CUSTOM_ID_OFFSET = 10000;
	
	public static List<Species> loadFile(String file) throws FileNotFoundException, JsonSyntaxException {
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create();
		// The reader is opened outside the try, so a missing file throws FileNotFoundException
		// before anything needs closing. A malformed document throws JsonSyntaxException from
		// fromJson only after the finally block has closed the reader.
		BufferedReader reader = new BufferedReader(new FileReader(file));
		SpeciesJSON[] species;
		try {
			species = gson.fromJson(reader, SpeciesJSON[].class);
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				// Nothing to recover when closing a file that was only read.
			}
		}
		List<Species> list = new ArrayList<>();
		
		for (SpeciesJSON temp : species) {
			String[] chromosomes = temp.getChromosomes();
			// Every species entry needs both a chromosomes array and a versions list, since
			// neither has a default and both are dereferenced here.
			CustomGenomeVersion[] versions = new CustomGenomeVersion[temp.getVersions().size()];
			// If no version is marked default, the last one becomes the default; if several are
			// marked, the last marked wins because the loop keeps overwriting this value.
			int defaultVersion = versions.length-1;
			for (int i = 0; i < versions.length; i++) {
				VersionJSON tempVersion = temp.getVersions().get(i);
				CustomGenomeVersion version = new CustomGenomeVersion(tempVersion.getId(), tempVersion.getShortName(), tempVersion.getLongName(), chromosomes.length);
				if (tempVersion.isDefault()) defaultVersion = i;
				if (tempVersion.getEnsemblInfo() != null) {
					version.setEnsemblInfo(tempVersion.getEnsemblInfo().getUrl(), tempVersion.getEnsemblInfo().getVersion());
				}
				version.setRefSeqURL(tempVersion.getRefSeqURL());
				// Keys are matched ignoring case, so "chrx" finds "ChrX". Two keys differing only
				// in case land on the same slot, and the later one in HashMap iteration order
				// overwrites the earlier. Species chromosomes absent from the map get no info set.
				for (String chromosome : tempVersion.getChromosomes().keySet()) {
					int chrIndex = getChromosomeIndex(chromosome, chromosomes);
					if (chrIndex >= 0) {
						ChromosomeJSON infoJSON = tempVersion.getChromosomes().get(chromosome);
						CustomChromosomeInfo info = new CustomChromosomeInfo();
						info.setNcbi(infoJSON.getNcbi());
						// A chromosome left at ChromosomeJSON's -1 sentinel inherits the species
						// ploidity, which itself defaults to 2; the male and female values are
						// copied unchanged, -1 included.
						if (infoJSON.getPloidity() >= 0) {
							info.setPloidity(infoJSON.getPloidity());
						} else {
							info.setPloidity(temp.getPloidity());
						}
						info.setPloidityM(infoJSON.getPloidityM());
						info.setPloidityF(infoJSON.getPloidityF());
						version.setChromosomeInfo(chrIndex, info);
					} else {
						Utils.warning("Could not find chromosome "+chromosome+" for custom species "+temp.getName());
					}
				}
				versions[i] = version;
			}
			CustomSpecies sp = new CustomSpecies(CUSTOM_ID_OFFSET+temp.getId(), temp.getName(), versions, defaultVersion, chromosomes);
			sp.setEnsemblId(temp.getEnsemblID());
			sp.setEnsemblName(temp.getEnsemblName());
			sp.setKeggID(temp.getKeggID());
			sp.setGoID(temp.getGOID());
			sp.setNCBITaxonomyID(temp.getNCBI());
			sp.setWikipathwayName(temp.getWp());
			sp.setPloidity(temp.getPloidity());
			list.add(sp);
		}
		return list;
	}
	
	/**
	 * Linear, case-insensitive search that returns the first matching position, or -1 when the
	 * name is not in the species list.
	 */
	private static int getChromosomeIndex(String chromosome, String[] chromosomes) {
		for (int i = 0; i < chromosomes.length; i++) {
			if (chromosomes[i].equalsIgnoreCase(chromosome)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Prints every species, version, Ensembl URL and chromosome NCBI name read from a relative
	 * path resolved against the working directory; the cast relies on each version having been
	 * built by loadFile.
	 */
	public static void main(String[] args) throws FileNotFoundException {
		for (Species species : SpeciesLoader.loadFile("configsTest/species.txt")) {
			System.out.println("** "+species+" **");
			for (GenomeVersion version : species.getVersions()) {
				System.out.println(version+" "+((CustomGenomeVersion)version).getEnsemblURL());
				for (int i = 0; i < species.getChromosomes(); i++) {
					Chromosome chr = species.getChromosome(i, version);
					System.out.println(chr+" : "+species.getChromosomeNCBIName(chr));
				}
			}
		}
	}

}
