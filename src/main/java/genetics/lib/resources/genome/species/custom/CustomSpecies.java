/*
 * Defines a species entirely from data passed in: chromosome names by index, an array of genome
 * versions each holding per-chromosome info, and optional external ids set later through setters.
 * A chromosome's index is its position in the names array and also its slot in each version's info
 * list, so both must use the same order. Per-chromosome lookups resolve a version, cast it to
 * CustomGenomeVersion and read its info entry, falling back to empty, zero or the species-wide
 * ploidy when the entry is null. Lookups address versions by their own ids, but the default is
 * chosen by array position.
 */
package genetics.lib.resources.genome.species.custom;

import genetics.apps.framework.data.internal.patients.Patient;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.GenomeVersion;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.geneticcode.StandardCode;

import java.util.ArrayList;
import java.util.List;

public class CustomSpecies extends Species {

	private final int id;
	private final String name;
	private final String[] chromosomes;
	private String ensemblId = "";
	private String ensemblName = "";
	private String keggID = "";
	private String goID = "";
	private String wikipathwayName = "";
	private int ncbiID = -1;
	private final CustomGenomeVersion[] versions;
	private final int defaultVersion;
	/**
	 * Fallback used by getChromosomePloidy when a chromosome has no info entry.
	 */
	private int ploidity = 2; //Leave Default to diploid
	
	/**
	 * Genome version whose chromosome info is a fixed-size list with one slot per chromosome, null
	 * until setChromosomeInfo fills it.
	 */
	public static class CustomGenomeVersion implements GenomeVersion {
		private final int id;
		private final String shortName;
		private final String longName;
		private String ensemblURL = "";
		private int ensemblVersion = -1;
		private String refSeqURL = "";
		private List<CustomChromosomeInfo> chromosomeInfo = new ArrayList<CustomChromosomeInfo>();
		
		public CustomGenomeVersion(int id, String shortName, String longName, int chromosomes) {
			this.id = id;
			this.shortName = shortName;
			// A null or empty long name falls back to the short name, which also makes toString
			// print just the short name.
			if (longName == null || longName.isEmpty()) this.longName = shortName;
			else this.longName = longName;
			
			// Pre-filling with nulls lets setChromosomeInfo use List.set on any index below the
			// chromosome count; set or get at or beyond that count throws
			// IndexOutOfBoundsException.
			for (int i=0; i < chromosomes; i++) chromosomeInfo.add(null);
		}
		
		@Override
		public int getID() {
			return this.id;
		}

		@Override
		public String getShortName() {
			return this.shortName;
		}

		@Override
		public String getLongName() {
			return this.longName;
		}
		
		@Override
		public String toString() {
			// Example: short name A with long name B prints A(B); equal names print A alone.
			if (!this.shortName.equals(this.longName)) return this.shortName + "(" + this.longName + ")";
			else return this.shortName;
		}
		
		public String getEnsemblURL() {
			return this.ensemblURL;
		}
		
		/**
		 * Until this is called the Ensembl URL is empty and the version is -1.
		 */
		public void setEnsemblInfo(String ensemblURL, int version) {
			this.ensemblURL = ensemblURL;
			this.ensemblVersion = version;
		}
		
		public String getRefSeqURL() {
			return this.refSeqURL;
		}
		
		public void setRefSeqURL(String refSeqURL) {
			this.refSeqURL = refSeqURL;
		}
		
		public void setChromosomeInfo(int chromosome, CustomChromosomeInfo info) {
			this.chromosomeInfo.set(chromosome, info);
		}
		
		public CustomChromosomeInfo getChromosomeInfo(int index) {
			return this.chromosomeInfo.get(index);
		}
		
		public int getEnsemblVersion() {
			return this.ensemblVersion;
		}
	}
	
	/**
	 * defaultVersion is a position in the versions array, not a version id; both arrays are stored
	 * as given.
	 */
	public CustomSpecies(int id, String name, CustomGenomeVersion[] versions, int defaultVersion, String[] chromosomes) {
		this.id = id;
		this.name = name;
		this.chromosomes = chromosomes;
		this.versions = versions;
		this.defaultVersion = defaultVersion;
	}
	
	@Override
	public int getId() {
		return this.id;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public int getChromosomes() {
		return this.chromosomes.length;
	}

	@Override
	public String getChromosomeName(int index) {
		return this.chromosomes[index];	
	}

	@Override
	public String getChromosomeNCBIName(Chromosome chr) {
		// getVersionByID is inherited; the cast assumes every version of this species is a
		// CustomGenomeVersion, and the chromosome id indexes the info list directly.
		CustomGenomeVersion version = (CustomGenomeVersion) getVersionByID(chr.getVersion());
		CustomChromosomeInfo info = version.getChromosomeInfo(chr.getId());
		if (info != null) return info.getNcbi();
		else return "";
	}
	
	@Override
	public int getChromosomeId(String chromosome) {
		for (int i=0; i < this.chromosomes.length; i++) {
			// Exact case-insensitive match with no chr stripping; an unknown name returns 0, the
			// first chromosome's id.
			if (this.chromosomes[i].equalsIgnoreCase(chromosome)) return i;
		}
		return 0;
	}

	@Override
	public GenomeVersion[] getVersions() {
		return this.versions;
	}

	@Override
	public GenomeVersion getDefaultVersion() {
		// Array position, so defaultVersion must lie within the versions array.
		return this.versions[this.defaultVersion];
	}

	@Override
	public String getVersionName(int index) {
		for (GenomeVersion version : this.versions) {
			// Searches by version id; an unknown id returns the default version's short name.
			if (version.getID() == index) return version.getShortName();
		}
		return getDefaultVersion().getShortName();
	}

	@Override
	public int getVersionId(String versionName) {
		
		for (GenomeVersion version : this.versions) {
			// Matches the short or the long name ignoring case, first match wins; no match returns
			// the default version's id.
			if (version.getShortName().equalsIgnoreCase(versionName) || version.getLongName().equalsIgnoreCase(versionName)) return version.getID();
		}
		return getDefaultVersion().getID();
	}

	@Override
	public int getChromosomePloidy(Patient.Gender gender, int chrIndex) {
		// Always reads the default version, whatever version the caller works with; a missing
		// entry gives the species-wide ploidity, 2 unless setPloidity changed it.
		CustomGenomeVersion version = (CustomGenomeVersion) getDefaultVersion();
		CustomChromosomeInfo info = version.getChromosomeInfo(chrIndex);
		if (info != null) return info.getPloidity(gender);
		else return this.ploidity;
	}

	@Override
	public int getChromosomeLength(int version, int chromosomeId) {
		CustomGenomeVersion v = (CustomGenomeVersion) getVersionByID(version);
		CustomChromosomeInfo info = v.getChromosomeInfo(chromosomeId);
		// The long size is narrowed to int; a missing entry gives 0.
		if (info != null) return (int)info.getSize();
		else return 0;
	}

	@Override
	public int getCodonId(String codon) {
		return StandardCode.getCodonId(codon);
	}

	@Override
	public int getCodonIdMitochondrial(String codon) {
		return StandardCode.getCodonIdMitochondrial(codon);
	}
	
	public String getEnsemblId() {
		return this.ensemblId;
	}
	
	public void setEnsemblId(String ensemblId) {
		this.ensemblId = ensemblId;
	}
	
	public String getEnsemblName() {
		return this.ensemblName;
	}
	
	public void setEnsemblName(String ensemblName) {
		this.ensemblName = ensemblName;
	}
	
	public void setKeggID(String id) {
		this.keggID = id;
	}

	@Override
	public String getKeggID(int version) {
		return this.keggID;
	}
	
	public String getGoID() {
		return this.goID;
	}
	
	public void setGoID(String goID) {
		this.goID = goID;
	}
	
	public int getNCBITaxonomyID() {
		return this.ncbiID;
	}
	
	public void setNCBITaxonomyID(int id) {
		this.ncbiID = id;
	}

	@Override
	public String getWikipathwayName(int version) {
		return this.wikipathwayName;
	}
	
	public void setWikipathwayName(String wikipathwayName) {
		this.wikipathwayName = wikipathwayName;
	}
	
	public void setPloidity(int ploidity) {
		this.ploidity = ploidity;
	}
}
