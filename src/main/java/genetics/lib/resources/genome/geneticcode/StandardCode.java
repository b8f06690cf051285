/*
 * Maps a three-letter DNA codon to a numeric code by testing prefixes and exact matches in turn. A
 * mitochondrial variant overrides a few codons before falling back to the standard table.
 */
package genetics.lib.resources.genome.geneticcode;

public class StandardCode {
	
	/**
	 * Callers must not pass null, since it is dereferenced here before getCodonId's null check.
	 * The AGA/AGG test checks only the prefix, so a longer string such as "AGAT" also returns 19.
	 */
	public static int getCodonIdMitochondrial(String codon) {
		if ((codon.startsWith("AGA") || codon.startsWith("AGG")) && !codon.contains("-")) {// Stop
			return 19;
		} else if (codon.equals("ATA")) {// Met
			return 12;
		} else if (codon.equals("TGA")) {// Trp
			return 21;
		} else {
			return getCodonId(codon);
		}
	}
	
	public static int getCodonId(String codon) {
		// 100 marks a missing codon or one containing a space. 0 below marks a wrong length or a
		// gap, and is also returned for three-letter strings matching no test, such as lowercase
		// ones.
		if (codon == null || codon.isEmpty() || codon.contains(" ")) return 100;
		if (codon.length() != 3 || codon.contains("-")) {
			return 0;
		}
		// A prefix test stands for a whole four-codon block, so "TCA", "TCC", "TCG" and "TCT" all
		// give 4.
		if (codon.startsWith("TC")) {
			return 4;
		} if (codon.equals("TTT") || codon.equals("TTC")) {
			return 1;
		}if (codon.equals("TTA") || codon.equals("TTG")) {
			return 2;
		}if (codon.equals("TAT") || codon.equals("TAC")) {
			return 18;
		}if (codon.equals("TAA") || codon.equals("TAG")) {
			return 19;
		}if (codon.equals("TGT") || codon.equals("TGC")) {
			return 20;
		}if (codon.equals("TGA")) {
			// Gives 19, as TAA and TAG do, the value the mitochondrial variant comments as Stop;
			// that variant maps TGA to 21 instead.
			return 19;
		}if (codon.equals("TGG")) {
			return 21;
		} if (codon.startsWith("CT")) {
			return 2;
		}if (codon.startsWith("CC")) {
			return 3;
		}if (codon.startsWith("CG")) {
			return 15;
		}if (codon.equals("CAT") || codon.equals("CAC")) {
			return 16;
		}if (codon.equals("CAA") || codon.equals("CAG")) {
			return 17;
		} if (codon.startsWith("AC")) {
			return 6;
		}if (codon.startsWith("AT")) {
			// Within the AT block only ATG gives 12; ATA, ATC and ATT give 11.
			return (codon.endsWith("G")) ? 12 : 11;
		}if (codon.equals("AAT") || codon.equals("AAC")) {
			return 13;
		}if (codon.equals("AAA") || codon.equals("AAG")) {
			return 14;
		}if (codon.equals("AGT") || codon.equals("AGC")) {
			return 4;
		}if (codon.equals("AGA") || codon.equals("AGG")) {
			return 15;
		} if (codon.startsWith("GT")) {
			return 5;
		}if (codon.startsWith("GC")) {
			return 7;
		}if (codon.equals("GAT") || codon.equals("GAC")) {
			return 8;
		}if (codon.equals("GAG") || codon.equals("GAA")) {
			return 10;
		}if (codon.startsWith("GG")) {
			return 9;
		}
		return 0;
	}
}
