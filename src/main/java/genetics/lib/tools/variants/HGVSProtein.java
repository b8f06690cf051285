package genetics.lib.tools.variants;

import genetics.lib.data.genes.Exon;
import genetics.lib.data.genes.Transcript;
import genetics.lib.data.reference.Reference;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.Utils;

public class HGVSProtein {
	/**
	 * Get HGVS name for protein
	 * @param reference - if null the stored worst consequence of the variant is used
	 * @param transcript
	 * @param variant
	 * @return
	 */
	public static String getName(Reference reference, Transcript transcript, VariantGensearch variant){
		int position = variant.getPosition();

		for(int i=0; i < transcript.getExons(); i++) {
			Exon exon = transcript.getExon(i);
			if(exon.isPointInside(position)) {
				// Only positions in the coding part of an exon get a protein name. UTR and
				// intronic positions give "".
				if(exon.getCodingStart() <= position && position <= exon.getCodingStop()) {
					Consequence consequence = null;
					if(reference == null) {
						consequence = variant.getWorstConsequence();
					}else{
						consequence = VariantTools.getConsequence(reference, transcript, variant);
					}
					// EXPERIMENTAL or missing consequences give "", and splice consequences give
					// "p.?".
					if(consequence != null && consequence.getType() != VariantTools.ConsequenceType.EXPERIMENTAL) {
						if(consequence.getType() == VariantTools.ConsequenceType.SPLICE_SITE || consequence.getType() == VariantTools.ConsequenceType.ESSENTIAL_SPLICE_SITE) {
							return "p.?";
						}
						int codingPos = 0;
						if(transcript.isReverse()) {
							codingPos =  exon.getCodingStop() - position;
						}else {
							codingPos = position - exon.getCodingStart();
						}
						
						// Example: a forward exon with CDS start 30 and position 4 past its coding
						// start gives codingPos 34 and codon 12.
						codingPos += exon.getCdsStart();
						//Protein index = transcript index + 1
						int codonIndex = codingPos /3 + 1;
						//Get position on protein level

						if (variant.getReality().isEmpty() && variant.getReference().isEmpty())
						{
							//Do not add any variant event for empty indels
							return "p." + (codonIndex);
						}
						
						
						String refCodon = getCodonName(transcript.getGene().getChromosome(), consequence.getBaseCodon(), transcript.isReverse());
						String readCodon = "";

						//If this is a stop codon use the * instead of Ter
						if (consequence.getType() == VariantTools.ConsequenceType.STOP_GAINED){
							readCodon = "*";
						}else	if (consequence.getType() == VariantTools.ConsequenceType.STOP_LOST)
						{
							readCodon = "?ext?";
						}else if(consequence.getType() == VariantTools.ConsequenceType.INFRAME_DELETION && variant.getLength() == 4){
							//This is a special case, a Single amino acid loss
							return "p.(" + getCodonName(transcript.getGene().getChromosome(), consequence.getBaseCodon(), transcript.isReverse()) + codonIndex + "del)";
						}else if(consequence.getType() == VariantTools.ConsequenceType.FRAMESHIFT  || consequence.getType() == VariantTools.ConsequenceType.INFRAME_DELETION || consequence.getType() == VariantTools.ConsequenceType.INFRAME_INSERTION) {
							// Frameshifts and in-frame indels need the reference to rebuild the
							// coding DNA; without it the name is "".
							if (reference == null){
								return "";
							}

							readCodon = getFrameshiftName(reference, transcript, variant, consequence, codingPos);
						}else {
							readCodon = getCodonName(transcript.getGene().getChromosome(), consequence.getVariantCodon(), transcript.isReverse());
						}

						// An unchanged codon uses the "=" form, for example p.(X12=).
						if (readCodon.equals(refCodon))
							return "p.(" + refCodon + codonIndex +"=)";
						else
							return "p.("  + refCodon + codonIndex + readCodon + ")";
					}
					return "";
				}
				return "";
			
			}
		}

		return "";

	}

	/**
	 * Get the full protein consesnu sequence
	 * so we cna find out if this really became
	 * a stop codon or not
	 *
	 * @param reference
	 * @param transcript
	 * @param variant
	 * @param consequence
	 * @param codingIndex
	 * @return
	 */
	private static String getFrameshiftName(Reference reference, Transcript transcript, VariantGensearch variant, Consequence consequence, int codingIndex){
		String readCodon = "";

		StringBuilder dna = new StringBuilder(ProteinTools.getEncodingDNA(reference, transcript));

		//Now insert our change into the DNA string depending on it's an insertion or deletion
		//This is the protein consequence, not the DNA consequence. Position is in coding space
		if (variant.getReality().length() > variant.getReference().length()) {
				//This is an insertion
			String reality = variant.getReality();
			reality = reality.substring(variant.getReference().length());
			// Inserted bases are written in transcript orientation, so reverse transcripts need
			// the reverse complement.
			if (transcript.isReverse()) reality = Utils.reverseComplement(reality);
			dna.insert(codingIndex, reality);
		} else {
				//This is a deletion
				int delStart = codingIndex;
				// Forward deletions span [codingIndex, codingIndex + len). On reverse the index is
				// the last deleted base, so the span is [codingIndex - len + 1, codingIndex + 1).
				// Example: len 3 at index 20 gives 20..23 forward and 18..21 reverse.
				int delEnd = codingIndex + (variant.getReference().length() - variant.getReality().length());
				if( transcript.isReverse()){
					//Deletion positions on reverse transcripts has been adjusted
					//to be last base of deletion =  position, first base of deletion is position=length. 
					delStart = codingIndex - (variant.getReference().length() - variant.getReality().length()) + 1;
					delEnd = codingIndex + 1;
				}
				
				dna.delete(delStart, delEnd);
		}

		//Now get the first affected codon
		int codonStart = (codingIndex / 3) * 3;
		// The codon name is added only when a full codon and more follow; otherwise the result
		// starts with "fs*".
		if (codonStart + 3 < dna.length()){
			//This is somewhere in the middle
			String codon = dna.substring(codonStart, codonStart + 3);
			readCodon += getCodonName(transcript.getGene().getChromosome(), codon, transcript.isReverse());  //Get the first protein after the frameshift
		}
		
		String protein = ProteinTools.convertDNAToProtein(transcript.getGene().getChromosome(), dna.toString());
		//We now have to find if this is a STOP - or not
		int proteinIndex = codingIndex / 3;  //This is the protein index
		int i=0;
		while (proteinIndex + i < protein.length() && protein.charAt(proteinIndex + i) != '*')
			++i;
		
		// The result is "fs*N", where N counts codons from the affected codon through the first
		// stop. "fs*?" means no stop follows.
		if (proteinIndex + i >= protein.length()){
			//We did not find the first stop codon
			readCodon += "fs*?";
		}else{
			//We found teh first stop codon
			readCodon += "fs*" + (i + 1);
		}

		return readCodon;
	}
	
	
	private static String getCodonName(Chromosome chromosome, String codon, boolean reverse) {
		int id = ProteinTools.getCodonId(chromosome, codon);
		
		if (id == ProteinTools.STOP_CODON)
			return "*";
		else 
			return ProteinTools.getCodonShort(id);
		
		
	}



}
