/*
 * Describes one fixed species for the genome layer: seventeen chromosomes indexed 0 to 16, one
 * genome version, standard codon lookup with some mitochondrial overrides, and constant pathway
 * identifiers. getChromosomeId works by scanning getChromosomeName, so the count returned by
 * getChromosomes and the name table must stay in step. Chromosome length and NCBI name are not
 * held here and come back as 0 and the empty string.
 */
package genetics.lib.resources.genome.species;

import genetics.apps.framework.data.internal.patients.Patient;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.GenomeVersion;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.geneticcode.StandardCode;

public class Yeast extends Species {
	
	/**
	 * Single genome version whose id 0 is what getVersionId and getDefaultVersion hand out; the
	 * short and long names are the same string.
	 */
	public static enum Version implements GenomeVersion {
		S288c ("S288c", 0),
		;
		
		public final int id;
		public final String name;
		private Version(String name, int id) {
			this.id = id;
			this.name = name;
		}
		
		@Override
		public int getID() {
			return this.id;
		}
		
		@Override
		public String getShortName() {
			return this.name;
		}

		@Override
		public String getLongName() {
			return this.name;
		}
	}
	
	public Yeast() {
		
	}

	@Override
	public int getId() {
		return 6;
	}

	@Override
	public String getName() {
		return "Saccharomyces cerevisiae (Yeast)";
	}

	@Override
	public int getChromosomes() {
		return 17;
	}

	/**
	 * Index 16 is the mitochondrial chromosome, which is why getChromosomes returns 17; any index
	 * outside 0 to 16 gives the empty string.
	 */
	@Override
	public String getChromosomeName(int index) {
		switch(index) {
			case 0: return "I";
			case 1: return "II";
			case 2: return "III";
			case 3: return "IV";
			case 4: return "V";
			case 5: return "VI";
			case 6: return "VII";
			case 7: return "VIII";
			case 8: return "IX";
			case 9: return "X";
			case 10: return "XI";
			case 11: return "XII";
			case 12: return "XIII";
			case 13: return "XIV";
			case 14: return "XV";
			case 15: return "XVI";
			case 16: return "Mito";
		}
		return "";
	}

	@Override
	public String getChromosomeNCBIName(Chromosome chr) {
		return "";
	}
	
	@Override
	public int getChromosomeId(String chromosome) {
		// replace drops every occurrence of chr, not just a leading one, and matching is then
		// case-insensitive: chrXVI becomes XVI and returns 15, while an unknown name such as chrM
		// returns 0, the same id as chromosome I.
		chromosome = chromosome.replace("chr", "");
		for (int i = 0; i < getChromosomes(); i++) if (chromosome.equalsIgnoreCase(getChromosomeName(i))) return i;
		return 0;
	}

	@Override
	public GenomeVersion[] getVersions() {
		return Version.values();
	}

	@Override
	public GenomeVersion getDefaultVersion() {
		return Version.S288c;
	}

	@Override
	public String getVersionName(int index) {
		return "S288c";
	}
	
	@Override
	public int getVersionId(String version) {
		// Every input, matched or not, yields 0, the only version id.
		if (version.equalsIgnoreCase("S288c")) return 0;
		return 0;
	}

	@Override
	public int getChromosomePloidy(Patient.Gender gender, int chrIndex) {
		// Two copies for every chromosome, whatever the gender or index.
		return 2;
	}

	@Override
	public int getChromosomeLength(int version, int chromosomeId) {
		return 0;
	}
	
	@Override
	public int getCodonId(String codon) {
		return StandardCode.getCodonId(codon);
	}

	@Override
	public int getCodonIdMitochondrial(String codon) {
		// Eight codons (ATA, the four starting with CT, TGA, CGA and CGC) take fixed ids here; all
		// others use the standard table.
		if (codon.equals("ATA")) return 12;
		else if (codon.startsWith("CT")) return 6;
		else if (codon.equals("TGA")) return 21;
		else if (codon.equals("CGA") || codon.equals("CGC")) return 0;
		else return StandardCode.getCodonId(codon);
	}

	@Override
	public String getKeggID(int version) {
		return "sce";
	}

	@Override
	public String getWikipathwayName(int version) {
		return "Saccharomyces cerevisiae";
	}
}
