/*
 * Translates transcript coding sequence from a reference into amino-acid codes and maps those
 * integer codes to names, abbreviations, chemical classes and display colours. getProtein joins
 * the coding ranges of the exons in index order, reverse-complements reverse transcripts, and then
 * reads the result three bases at a time through getCodonId. getCodonId picks the species'
 * mitochondrial or standard codon table by the chromosome name. The amino-acid codes and class
 * codes are plain int constants that every switch here shares.
 */
package genetics.lib.tools.variants;

import genetics.lib.data.genes.Exon;
import genetics.lib.data.genes.Transcript;
import genetics.lib.data.reference.Reference;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.tools.Utils;

import java.awt.Color;

public class ProteinTools {

	/**
	 * UNKNOWN marks a malformed codon and EMPTY an absent one; the name and short-name lookups
	 * have no case for UNKNOWN, so it falls to their defaults.
	 */
	public static final int UNKNOWN = 0;
	public static final int PHENYLALANINE = 1;
	public static final int LEUCINE = 2;
	public static final int PROLINE = 3;
	public static final int SERINE = 4;
	public static final int VALINE = 5;
	public static final int THREONINE = 6;
	public static final int ALANINE = 7;
	public static final int ASPARTIC = 8;
	public static final int GLYCINE = 9;
	public static final int GLUTAMIC = 10;
	public static final int ISOLEUCINE = 11;
	public static final int METHIONINE = 12;
	public static final int ASPARAGINE = 13;
	public static final int LYSINE = 14;
	public static final int ARGININE = 15;
	public static final int HISTIDINE = 16;
	public static final int GLUTAMINE = 17;
	public static final int TYROSINE = 18;
	public static final int STOP_CODON = 19;
	public static final int CYSTEINE = 20;
	public static final int TRYPTOPHAN = 21;
	public static final int EMPTY = 100;

	/**
	 * Chemical class codes returned by getCodonType and read by the type name and colour lookups.
	 */
	public static final int NON_POLAR = 0;
	public static final int POLAR = 1;
	public static final int BASIC = 2;
	public static final int ACIDIC = 3;
	public static final int STOP = 4;

	/**
	 * Returns the three reference bases of the codon that covers pos, or "" when pos is in no
	 * exon's coding range. The frame offset is (exon CDS start + distance into the exon) % 3, so a
	 * codon that crosses an exon boundary is completed from the neighbouring exon. Bases are taken
	 * in forward coordinates and are not reverse-complemented.
	 */
	public static String getCodingCodon(Reference ref, Transcript transcript, int pos){
		for(int exonIndex=0;exonIndex<transcript.getExons();exonIndex++){
			Exon exon = transcript.getExon(exonIndex);
			if(exon.getCodingStart() <= pos && exon.getCodingStop() >= pos){
				int exonCodingPosition = pos - exon.getCodingStart();
				int proteinBasePosition = exon.getCdsStart() + exonCodingPosition;
				int codonPosition = proteinBasePosition % 3;
				// This holds when the codon start (pos - offset) and end (pos + 2 - offset) both
				// lie inside this exon; the sequence end is exclusive, hence the +1.
				if(exon.getCodingStart() <= pos - codonPosition && exon.getCodingStop() >= pos + (2 - codonPosition)){
					return ref.getRandomSequence(pos - codonPosition, pos + (2 - codonPosition) + 1);
				}else if(exon.getCodingStart() > pos - codonPosition){
					//get two diff exons
					String codon = ref.getRandomSequence(exon.getCodingStart(), pos + (2 - codonPosition) + 1);
					Exon last = transcript.getExon(exonIndex -1 );
					// Prepends the codon's missing leading bases from the end of the previous
					// exon; with offset 2 and pos at the exon's first coding base, 2 - 0 = 2 bases
					// are taken.
					codon = ref.getRandomSequence(last.getCodingStop() - (codonPosition - exonCodingPosition) + 1, last.getCodingStop() + 1) + codon;
					return codon;
				}else{
					String codon = ref.getRandomSequence(pos - codonPosition, exon.getCodingStop() + 1);
					Exon next = transcript.getExon(exonIndex+1);
					// Appends the remaining bases from the start of the next exon; with offset 0
					// and pos at the exon's coding stop, (2 - 0) - 0 = 2 bases are read.
					codon += ref.getRandomSequence(next.getCodingStart(), next.getCodingStart() + (2 - codonPosition) - (exon.getCodingStop() - pos));
					return codon;
				}
			}
		}
		return "";
	}

	public static String getCodonName(int codon){
		switch (codon){
			case PHENYLALANINE: return "Phenylalanine";
			case LEUCINE: return "Leucine";
			case PROLINE: return "Proline";
			case SERINE: return "Serine";
			case VALINE: return "Valine";
			case THREONINE: return "Threonine";
			case ALANINE: return "Alanine";
			case ASPARTIC: return "Aspartic";
			case GLYCINE: return "Glycine";
			case GLUTAMIC: return "Glutamic";
			case ISOLEUCINE: return "Isoleucine";
			case METHIONINE: return "Methionine";
			case ASPARAGINE: return "Asparagine";
			case LYSINE: return "Lysine";
			case ARGININE: return "Arginine";
			case HISTIDINE: return "Histidine";
			case GLUTAMINE: return "Glutamine";
			case TYROSINE: return "Tyrosine";
			case STOP_CODON: return "Stop";
			case CYSTEINE: return "Cysteine";
			case TRYPTOPHAN: return "Tryptophan";
			case EMPTY: return "Unknown";
			default: return "ERROR";
		}
	}

	public static String getCodonVeryShort(int codon){
		switch (codon){
			case PHENYLALANINE: return "F";
			case LEUCINE: return "L";
			case PROLINE: return "P";
			case SERINE: return "S";
			case VALINE: return "V";
			case THREONINE: return "T";
			case ALANINE: return "A";
			case ASPARTIC: return "D";
			case GLYCINE: return "G";
			case GLUTAMIC: return "E";
			case ISOLEUCINE: return "I";
			case METHIONINE: return "M";
			case ASPARAGINE: return "N";
			case LYSINE: return "K";
			case ARGININE: return "R";
			case HISTIDINE: return "H";
			case GLUTAMINE: return "Q";
			case TYROSINE: return "Y";
			case STOP_CODON: return "*";
			case CYSTEINE: return "C";
			case TRYPTOPHAN: return "W";
			case EMPTY: return "-";
			default: return "?";
		}
	}

	public static String getCodonShort(int codon){
		switch (codon){
			case PHENYLALANINE: return "Phe";
			case LEUCINE: return "Leu";
			case PROLINE: return "Pro";
			case SERINE: return "Ser";
			case VALINE: return "Val";
			case THREONINE: return "Thr";
			case ALANINE: return "Ala";
			case ASPARTIC: return "Asp";
			case GLYCINE: return "Gly";
			case GLUTAMIC: return "Glu";
			case ISOLEUCINE: return "Ile";
			case METHIONINE: return "Met";
			case ASPARAGINE: return "Asn";
			case LYSINE: return "Lys";
			case ARGININE: return "Arg";
			case HISTIDINE: return "His";
			case GLUTAMINE: return "Gln";
			case TYROSINE: return "Tyr";
			case STOP_CODON: return "Ter";
			case CYSTEINE: return "Cys";
			case TRYPTOPHAN: return "Trp";
			case EMPTY: return "-";
			default: return "ERROR";
		}
	}

	/**
	 * Each class maps to a Color built from a packed RGB int; any other value, including the -1
	 * from getCodonType, gives red.
	 */
	public static Color getCodonTypeColor(int type){
		switch (type){
			case NON_POLAR: return new Color(16741376);
			case POLAR: return new Color(8829969);
			case BASIC: return new Color(4232942);
			case ACIDIC: return new Color(16711812);
			case STOP: return new Color(3553597);
		}
		return Color.red;
	}

	public static String getCodonTypeName(int type){
		switch (type){
			case NON_POLAR: return "Non polar";
			case POLAR: return "Polar";
			case BASIC: return "Basic";
			case ACIDIC: return "Acidic";
			case STOP: return "Stop codon";
		}
		return "Unknown";
	}

	/**
	 * Returns -1 for UNKNOWN, EMPTY or any code outside 1 to 21.
	 */
	public static int getCodonType(int codon){
	switch (codon){
			case PHENYLALANINE: return NON_POLAR;
			case LEUCINE: return NON_POLAR;
			case PROLINE: return NON_POLAR;
			case SERINE: return POLAR;
			case VALINE: return NON_POLAR;
			case THREONINE: return POLAR;
			case ALANINE: return NON_POLAR;
			case ASPARTIC: return ACIDIC;
			case GLYCINE: return NON_POLAR;
			case GLUTAMIC: return ACIDIC;
			case ISOLEUCINE: return NON_POLAR;
			case METHIONINE: return NON_POLAR;
			case ASPARAGINE: return POLAR;
			case LYSINE: return BASIC;
			case ARGININE: return BASIC;
			case HISTIDINE: return BASIC;
			case GLUTAMINE: return POLAR;
			case TYROSINE: return POLAR;
			case STOP_CODON: return STOP;
			case CYSTEINE: return POLAR;
			case TRYPTOPHAN: return NON_POLAR;
		}
		return -1;
	}

	public static boolean isChromosomeMT(String chromosome) {
		// Matches "mt" anywhere in the lower-cased name, so any name containing those letters in
		// any case counts as mitochondrial.
		return chromosome.toLowerCase().contains("mt");
	}

	public static int getCodonId(Chromosome chromosome, String codon){
		// The checks run in order: null, empty or space-containing input is EMPTY before length is
		// checked, so "A C" gives EMPTY, not UNKNOWN.
		if (codon == null || codon.isEmpty() || codon.contains(" ")){
			return EMPTY;
		}
		if (codon.length() != 3 || codon.contains("-")){
			return UNKNOWN;
		}
		if (isChromosomeMT(chromosome.getName())) {
			return chromosome.getSpecies().getCodonIdMitochondrial(codon);
		}
		return chromosome.getSpecies().getCodonId(codon);
	}

	/**
	 * Concatenates each exon's coding range in exon index order; exons with a negative coding
	 * start add nothing.
	 */
	public static String getEncodingDNA(Reference reference, Transcript transcript){
		String dna = "";
		for (int i = 0; i < transcript.getExons(); i++) {
			Exon exon = transcript.getExon(i);
			if (exon.getCodingStart() >= 0){
				String temp = reference.getRandomSequence(exon.getCodingStart(), exon.getCodingStop() + 1);
				dna += temp;
			}
		}
		// Reverse-strand transcripts are reverse-complemented only after the whole sequence has
		// been joined, so the exon order ends up flipped as well.
		if (transcript.isReverse()){
			dna = Utils.reverseComplement(dna);
		}
		return dna;
	}

	public static String convertDNAToProtein(Chromosome chromosome, String dna){
		StringBuilder protein = new StringBuilder();
		// Reads whole codons only; a 7-base input yields two letters from its first six bases, and
		// then the "?" appended below.
		for (int i = 0; i + 3 <= dna.length(); i+=3) {
			int id = getCodonId(chromosome, dna.substring(i, i + 3));
			// A codon with a dash maps to UNKNOWN, which shows as "?", and a codon with a space
			// maps to EMPTY, which shows as "-".
			protein.append(getCodonVeryShort(id));
		}
		if (dna.length() % 3 != 0){
			protein.append("?");
		}
		return protein.toString();
	}

	public static String getProtein(Chromosome chromosome, Reference reference, Transcript transcript) {
		String dna = getEncodingDNA(reference, transcript);
		return  convertDNAToProtein(chromosome, dna);
	}

}
