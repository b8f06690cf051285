package genetics.lib.tools.variants;

import genetics.lib.data.genes.Exon;
import genetics.lib.data.genes.Gene;
import genetics.lib.data.genes.Transcript;
import genetics.lib.data.reference.Reference;
import genetics.lib.resources.variants.data.Variant;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.Utils;

/**
 * Class to parse HGVS describing changes on DNA level
 */
public class HGVSDNA {
	public static boolean USE_RIGHT_MOST_VARIANTS = false;                             //Defines if we use the right-most variant position for indels, but requires reference.
	                                                                                   // By default we use the simpler HGVS definition

	public static String getVariantName(VariantGensearch var, int position, boolean reverse, int direction, Transcript transcript, int realPos){
		if (var == null){
			return "";
		}

		return getVariantName(var.getReference(), var.getReality(), position, reverse, direction, transcript, realPos);

	}


	/**
	 * Builds the variant part of an HGVS name (after the position)
	 * @param ref
	 * @param reality
	 * @param position
	 * @param reverse
	 * @param direction
	 * @param transcript
	 * @param realPos
	 * @return
	 */
	private static String getVariantName(String ref, String reality, int position, boolean reverse, int direction, Transcript transcript, int realPos){
		// Builds the suffix after the position. A shorter reality is a deletion, a longer one an
		// insertion, and equal lengths give a substitution or delins. With reverse set, both
		// strings are turned to the transcript strand.
		if (reality.length() < ref.length()){
			// pure deletion
			if (ref.startsWith(reality))
				ref = ref.substring(reality.length());

			if (reverse)
				ref = Utils.reverseComplement(ref);

			if (ref.length() == 1)
				return "del" + ref;

			// With direction -1 (counting down from an anchor) the end moves down. Example:
			// position 10 with ref "ACG" gives _12 for direction 1 and _8 for direction -1.
			int stopPosition = position + direction * (ref.length() - 1);
			if (stopPosition < 0 && transcript != null)
			{
				//Happens with 5'UTR variant in reverse transcripts where we start on coding, but the end on the UTR.
				//We do not have a good position for this in the gene yet, but we can calculate it
				stopPosition = transcript.getCodingPosition(realPos + ref.length());

			}

			return "_" + stopPosition + "del" + ref;
		}else if (reality.length() > ref.length()){
			// The inserted text is what reality holds beyond the ref length. Example: ref "A" and
			// reality "ATT" at position 7 give "_8insTT".
			String ins = reality.substring(ref.length());

			if (reverse)
				ins = Utils.reverseComplement(ins);

			return "_" +  (position + 1) + "ins" + ins;
		}else {
			//Reference and reality has same length
			if (reverse){
				reality = Utils.reverseComplement(reality);
				ref = Utils.reverseComplement(ref);
			}

			// A multi-base change of equal length becomes delins ending at its last base, moving
			// with direction as the deletion end does. Example: position 5, ref "AC" and reality
			// "GT" give "_6delinsGT".
			if (ref.length() > 1 && !reality.equals(ref)){
				return "_" + ( position + direction * (reality.length() - 1)) + "delins" + reality;
			}
			else if (ref.isEmpty() && reality.isEmpty())
			{
				// With both strings empty there is no suffix, so the name is the position alone.
				return "";
			}
			else {
				return ref + ">" + reality;
			}
		}

	}

	/**
	 * Returns the simple genomic variant name
	 * without position and valid for both genomic and
	 * coding changes
	 * @param var
	 * @return
	 */
	public static String getSimpleVariantName(Variant var){
		return getSimpleVariantName(var, false);

	}


	public static String getSimpleVariantName(Variant var, boolean inverse){
		String reality =  var.getReality();
		String ref = var.getReference();

		// Drops the first ref.length() characters of reality without comparing them, and treats
		// the rest as a pure insertion. Example: ref "A" and reality "AGG" give "insGG".
		if (reality.length() > ref.length() && ref.length() > 0) {
			// this happens if we have looked at the REMAP twice,  thus modifiying things!
			reality = reality.substring( ref.length());
			ref = "";
		}

		// A deletion whose reality is a prefix of ref is named "del" plus the removed bases. Any
		// other shorter reality falls through and is named delins below.
		if (reality.length() < ref.length() ) {
			// pure deletion
			if (ref.startsWith(reality)) {
				String deleted = ref.substring(reality.length());   //This is the removal part
				if (inverse)
					deleted = Utils.reverseComplement(deleted);
				return "del" + deleted;
			}


			//If this is a complex scenario we actaully have a delins
			//example chr21:g.46587906CANNNNNNNG>TANNNNNNNG
			//has reference CAGCTCTGTCTATCAAAAAAAAA and alt TAGCTCTGTCTATCAAAAAAAAA
			//which is CANNNNNNNG delited and TANNNNNNNG inserted
		}

		// The reverse complement is taken only after the prefix checks, so those checks compare
		// the stored strand.
		if (inverse){
			reality = Utils.reverseComplement(reality);
			ref = Utils.reverseComplement(ref);
		}

		if (reality.length() > ref.length() ) {
				String ins = reality.substring(ref.length() );   //This is the inserted part
				return "ins" + ins;
		} else if (ref.length() > 1) {
			return "delins"  + reality;
		}

		// Here reality is never longer than ref, so an empty ref means both are empty.
		if (ref.isEmpty())
			return "";

		// Only single-base substitutions reach this line, for example "A>G".
		return ref + ">" + reality;
	}


	/**
	 * Get HGVS name for genomic
	 * @param var
	 * @return
	 */
	public static String getGenomicName(VariantGensearch var){
		return getGenomicName(var.getReference(), var.getReality(),var.getPosition());
	}

	/**
	 * Uses 0 based position for variant
	 * Converts to 1 based inside code
	 * @param ref
	 * @param reality
	 * @param position
	 * @return
	 */
	public static String getGenomicName(String ref, String reality, int position){
		position += 1;  //Convert from 0 based into 1 based for HGVS
		// No transcript is passed, so the negative stop adjustment never applies. Example: 0-based
		// position 99 with ref "ACG" and reality "A" gives "g.100_101delCG".
		return getGenomicPosition(position) + getVariantName(ref, reality, position, false, 1, null, position);
	}



	/**
	 * Get HGVS name for genomic position
	 * For STOP and START
	 * @param position
	 * @return
	 */
	public static String getGenomicPosition(int position){
		return "g." + position;
	}


	/**
	 * Returns the same position on a transcript without any modification
	 * Used to get transcript STOP & START
	 * @return
	 */
	public static String getCodingPosition(Transcript transcript, int position){
		 return getCodingName(position, null, transcript);
	}


	/**
	 * Get HGVS name for coding
	 * @param var
	 * @return
	 */
	public static String getCodingName(VariantGensearch var, Transcript trans){
		return getCodingName(var.getPosition(), var, trans);
	}



	/**
	 * Generate the HGVS coding name/notation
	 * @param position
	 * @param var
	 * @param trans
	 * @return
	 */
	public static String getCodingName(int position, VariantGensearch var, Transcript trans){
		if(trans == null) {
			//We have no transcript so we cant calculate the coding name
			return "";
		}

		Gene g = trans.getGene();

		// Returns "" outside the gene span, and "-" for a non-protein transcript inside it.
		if( g.getStart() <= position && g.getStop() >= position) {
			if(trans.getType() == Transcript.Type.Protein) {
				for(int i=0; i < trans.getExons(); i++) {
					Exon ex = trans.getExon(i);
					// confirm exon
					if(ex.getStart() <= position && ex.getStop() >= position) {
						// CDS
						if(ex.getCodingStart() <= position && ex.getCodingStop() >= position) {
							int codingPos = 0;
							if( trans.isReverse())
							{
								// Offset within the exon's coding part, counted from the
								// transcript's 5' end, so reverse transcripts count down from the
								// coding stop. Example: a forward exon with coding start 1000 and
								// CDS start 30, at position 1004, gives c.35.
								codingPos =  ex.getCodingStop() - position;
							}
							else
							{
								codingPos = position - ex.getCodingStart();
							}

							//Convert to a 1 based position in the coding sequence
							codingPos += ex.getCdsStart() + 1;

							// Example for a reverse deletion with ref "ACGT" and reality "A":
							// three bases are removed, so codingPos drops by 2.
							if (var != null){
								//We need to adjust insertions
								if (var.isInsertion() && trans.isReverse()){
									// An insertion sits after its genomic position, which on a
									// reverse transcript is the preceding coding base.
									codingPos--;
								}

								//We need to adusjt the deletion for reverse transcripts
								if (var.isDeletion() && trans.isReverse()){
									//We are getting the top position of a deletion but we actually need to get the rightmost base from this
									//so we need to fi the length of the deletion -1 to get the new position
									codingPos -= (var.getReference().length() - var.getReality().length()) - 1;
								}
							}
 							return "c." + codingPos + getVariantName(var, codingPos, trans.isReverse(), 1, trans, position);
						}
						// UTR 5'
						if(ex.getUtr5Start() <= position && ex.getUtr5Stop() >= position) {
							// single exon
							if(ex.getCodingStart() >= 0) {
								int utrPos = 0;

								if( trans.isReverse())
								{
									// The distance runs to the coding start in transcript
									// direction with no +1, so the base just before the coding
									// start is c.-1.
									utrPos =  position - ex.getCodingStop();
								}
								else
								{
									utrPos = ex.getCodingStart() - position;
								}

								return "c.-" + utrPos + getVariantName(var, utrPos, trans.isReverse(), 1, trans, position);
							// multiple exons
							}else{
								// The position is in a UTR-only exon. Whole exons are added while
								// walking toward the first exon with a coding start; if none is
								// found, the 3' UTR and intron checks still run. A reverse
								// transcript runs toward lower positions.
								int utrPos = trans.isReverse() ? position - ex.getStart() : ex.getStop() - position;
								// check direction
								int direction = g.isReverse() ? -1 : 1;
								// go through transcript from this exon to next coding exon: This one might be incomplete!
								for(int loop = i + direction; loop < trans.getExons() && loop >= 0 ; loop += direction) {
									Exon temp = trans.getExon(loop);
									// UTR 5'
									if(temp.getCodingStart() >= 0) {
										utrPos += trans.isReverse() ? temp.getStop() - temp.getCodingStop() + 1 : temp.getCodingStart() - temp.getStart() + 1;
										return "c.-" + utrPos + getVariantName(var, utrPos, trans.isReverse(), 1, trans, position);
									}
									// add whole exon to utr pos
									utrPos += temp.getStop() - temp.getStart() + 1;
								}
							}
						}
						// UTR 3'
						if(ex.getUtr3Start() <= position && ex.getUtr3Stop() >= position) {
							// single exon
							if(ex.getCodingStop() >= 0) {
								int utrPos = 0;
								if(trans.isReverse()) {
									// Counting starts at 1, so the first base after the coding
									// stop is c.*1.
									utrPos = ex.getUtr3Stop() - position + 1;
								}else{
									utrPos = position - ex.getUtr3Start() + 1;
								}
								return "c.*" + utrPos + getVariantName(var, utrPos, trans.isReverse(), 1, trans, position);
							// multiple exons
							}else{
								// Same walk as the 5' case, but in the opposite direction, toward
								// the exon holding the coding stop. The position itself counts, so
								// the first base after the coding stop is c.*1.
								int utrPos = trans.isReverse() ? ex.getStop() - position + 1 : position - ex.getStart() + 1;
								// check direction
								int direction = g.isReverse() ? 1 : -1;
								// go through transcript from this exon to next coding exon: This one might be incomplete!
								for(int loop = i + direction; loop < trans.getExons() && loop >= 0 ; loop += direction) {
									Exon temp = trans.getExon(loop);
									// UTR 3'
									if(temp.getCodingStop() >= 0) {
										utrPos += trans.isReverse() ? temp.getCodingStart() - temp.getStart() : temp.getStop() - temp.getCodingStop();
										return "c.*" + utrPos + getVariantName(var, utrPos, trans.isReverse(), 1, trans, position);
									}
									// add whole exon to utr pos
									utrPos += temp.getStop() - temp.getStart() + 1;
								}
							}
						}
					}
					// intronic: position lies before this exon, or after the last exon
					if(!(ex.getStart() <= position && (ex.getStop() >= position ||  i != (trans.getExons()-1)))) {
						// Reached for the first exon that starts beyond the position, or for the
						// last exon when the position lies past it. This relies on exons being
						// stored in ascending genomic order.
						int basePos = 0;
						int intronPos = 0;
						String dir = "+";
						int direction = 1;
						// last intron
						if( i == (trans.getExons()-1) && ex.getStop() < position) {
							basePos = ex.getStop();
							intronPos = position - ex.getStop();
							// switch direction
							if(trans.isReverse()) {
								dir = "-";
								direction = -1;
							}
						}else
						if(i == 0 ) {
							basePos = ex.getStart();
							// switch direction
							if(!trans.isReverse()) {
								dir = "-";
								direction = -1;
							}
							intronPos = ex.getStart() - position;
						}else{
							// find length to previous and next to know which intron we are in
							if(ex.getStart() - position < (position - trans.getExon(i-1).getStop())) {
								// To next intron
								intronPos = ex.getStart() - position;
								basePos = ex.getStart();
								if(!trans.isReverse()) {
									dir = "-";
									direction = -1;
								}
							}else{
								// To previous intron
								ex = trans.getExon(i-1);
								basePos = ex.getStop();
								intronPos = position - ex.getStop();
								if(trans.isReverse()) {
									dir = "-";
									direction = -1;
								}
							}
						}
						if (var != null){
							//IF this is a deletion on reverse transcripts
							//we have to go around with the length
							if (trans.isReverse() && var.isDeletion()){
								//We are getting the top position of a deletion but we actually need to get the rightmost base from this
								//so we need to fi the length of the deletion -1 to get the new position
								intronPos -= (var.getReference().length() - var.getReality().length()) - 1;
							}
						}
						// The exon boundary base is named by recursion, then the signed intron
						// offset is appended.
						String temp = getCodingName(new VariantGensearch(basePos), trans);
						// The direction is passed on so that a multi-base deletion end moves the
						// same way as the intron offset sign.
						return temp + dir + intronPos + getVariantName(var, intronPos, trans.isReverse(), direction, trans, position);
					}
				}
				// Reached when the position matched no coding, UTR or intron branch. Only the
				// variant suffix follows "c.".
				return "c." + getVariantName(var, 0, trans.isReverse(),1, trans, position);
			}else{
				return "-";
			}
		}

		return "";
	}


	/**
	 * Given a hgvs where it starts with Chromosomename:x.number  where x  = g, c
	 * it returns the chromosome name, or an empty string if there is none
	 * @param name
	 * @return
	 */
	public static String extractChromosome(String name){
		int refEnd = name.indexOf(":");
		if (refEnd >= 0) {
			return name.substring(0, refEnd);
		}else{
			return "";
		}

	}

	/**
	 * Parses out the global coordinate from a hgvs name
	 * E,g, chr1:g.1190kltk = 1190
	 * @param name
	 * @return
	 */
	public static int parseGlobalHGVS(String name) {
		// only if global (eg. chr12:g.1233)

		// reduce to only the right part of name (for example remove reference part)
		int refEnd = name.indexOf(":");
		// Example: "chr1:g.1190A>G" gives 1190. The number is returned as written, without
		// conversion from 1-based.
		if (refEnd >= 0) {
			if (refEnd+1 < name.length() ) {
				name = name.substring(refEnd + 1);
			}
		}

		// get position
		int start = name.indexOf('.');
		while(start < name.length() && (name.charAt(start) < '0' || name.charAt(start) > '9') ) {
			start++;
		}
		int end = start;
		while(end < name.length() && ( name.charAt(end) >= '0' && name.charAt(end) <= '9' )) {
			end++;
		}
		String number = name.substring(start, end);
		return Utils.parseInt(number, -1);
	}


	public static int getIntroCoordinates(String name,boolean reverse){
		// Reads the signed intronic offset after the c. position. "c.100+5G>A" gives 5 and
		// "c.100-3del" gives -3, and reverse negates the result. A name without "c." or without an
		// offset gives 0.
		int index = name.indexOf("c.") + 2;
		if (index < 2){
			return 0;
		}

		char temp = name.charAt(index);
		if (temp == '-' || temp == '*'){
			index++;
		}

		// An underscore is accepted inside the number so that the first position of a range is
		// skipped.
		while (index < name.length()  && (( name.charAt(index) >= '0' && name.charAt(index) <= '9')  || name.charAt(index) == '_')){
			index++;
		}

		if (index >= name.length()){
			return 0;
		}

		//Get symbol + or -
		int dir = 0;
		if (name.charAt(index) == '+'){
			dir = 1;
		}else if (name.charAt(index) == '-'){
			dir = -1;
		}

		String nameEnd = name.substring(index + 1);
		index = 0;
		//Now get number after symbol
		while (index < nameEnd.length()   && ( nameEnd.charAt(index) >= '0' && nameEnd.charAt(index) <= '9') ){
			index++;
		}

		String number = nameEnd.substring(0,index);

		try {
			int value = Integer.parseInt(number);
			if (reverse) value *= -1;

			return value * dir;
		} catch (NumberFormatException e) {

		}

		return 0;
	}

	/**
	 * Parses a coding HGVS name (c.) into a global position on the transcript
	 * @param name
	 * @param trans
	 * @return
	 */
	private static int parseTranscriptHGVS(String name, Transcript trans) {
		if(trans == null) {
			return -1;
		}
		int start = name.indexOf('.');
		int inCoding = 0;  //0 = see as coding, +1 It's in the 3' UTR and -1 it's in the 5' UTR
		if (start +1  >= name.length()){
			return -1;
		}

		if (name.charAt(start+1) == '-') {
			start++;
			inCoding = -1;
		}
		else if (name.charAt(start +1 ) == '*')
		{
			start++;
			inCoding = 1;
		}

		while(start < name.length() && (name.charAt(start) < '0' || name.charAt(start) > '9') ) {
			start++;
		}
		int end = start;
		while(end < name.length() && ( name.charAt(end) >= '0' && name.charAt(end) <= '9' )) {
			end++;
		}
		String number = name.substring(start, end);
		//We have HGVS numbering coordintates
		int pos = Utils.parseInt(number, -1) - 1;


		// pos is the 0-based CDS offset. Example: c.35 gives pos 34, which in a forward exon with
		// CDS start 30 and coding start 1000 maps to 1004.
		if (inCoding == 0) {
			if (pos >= 0) {
				for (int i = 0; i < trans.getExons(); i++) {
					Exon exon = trans.getExon(i);
					if (exon.getCdsStop() >= pos && exon.getCdsStart() <= pos) {
						pos -= exon.getCdsStart();

						if (trans.isReverse()) {
							return exon.getCodingStop() - pos  + getIntroCoordinates(name,true);
						} else {
							return exon.getCodingStart() + pos  + getIntroCoordinates(name,false);
						}
					}
				}
			}
		}else {
			// The first loop walks from the 3' end until an exon without 3' UTR is found, then
			// steps back. The second loop walks 3' again, using up UTR lengths. c.*1 maps to the
			// first 3' UTR base.
			if (inCoding == 1) {
				//its in the 3'UTR
				int i = trans.isReverse() ? 0 : trans.getExons() - 1;
				int dir = trans.isReverse() ? 1 : -1;


				//Locate the 3'UTR exon closest to the coding region
				for (; i < trans.getExons() && i >= 0; i+=dir) {
					Exon exon = trans.getExon(i);
					if (exon.getUtr3Stop() <= -1) {
						i -= dir;
						break;
					}
				}

				for (; i < trans.getExons() && i >= 0; i-=dir) {
					Exon exon = trans.getExon(i);
					int utrLength = Math.abs(exon.getUtr3Stop() - exon.getUtr3Start()) + 1;
					if (pos < utrLength){
						if (trans.isReverse()){
							return exon.getUtr3Stop() - pos + getIntroCoordinates(name,true) ;
						}else{
							return exon.getUtr3Start() + pos + getIntroCoordinates(name,false);
						}
					}

					pos -= utrLength;
				}
			}
			else if (inCoding == -1)
			{
				//It's in the 5' UTR

				int i = trans.isReverse() ? trans.getExons() - 1 : 0;
				int dir = trans.isReverse() ? -1 : 1;

				//Locate the first exon without 5'UTR
				for (; i < trans.getExons() && i >= 0; i+=dir) {
					Exon exon = trans.getExon(i);
					if (exon.getUtr5Stop() <= -1)
						break;
				}

				// Steps back to the last exon that still has 5' UTR, then walks toward the 5' end,
				// using up UTR lengths. c.-1 gives pos 0, the UTR base nearest the coding start.
				i-= dir;

				for (; i < trans.getExons() && i >= 0; i-=dir) {
					Exon exon = trans.getExon(i);
					int utrLength = Math.abs(exon.getUtr5Stop() - exon.getUtr5Start()) + 1;

					if (pos < utrLength){
						if (trans.isReverse()){
							return exon.getUtr5Start() + pos + getIntroCoordinates(name,true);
						}else{
							return exon.getUtr5Stop()  - pos + getIntroCoordinates(name,false);
						}
					}

					pos -= utrLength;
				}
			}
		}


		// Returned for an unparsable number or one beyond the transcript's regions.
		return -1;
	}

	/**
	 * Parse the global position out
	 * Gensearch assumes the position is correct
	 * without any type of adjustments for
	 * intron positions etc.
	 * @param name
	 * @param trans
	 * @return
	 */
	public static int parseHGVS(String name, Transcript trans) {
		int point = name.indexOf(".");
		if (point <= 0)
			return -1;

		// Dispatches on the letter just before the first '.', so the chromosome prefix may not
		// contain a '.'.
		if (name.charAt(point - 1) == 'g') {
			return parseGlobalHGVS(name);
		} else if (name.charAt(point - 1) == 'c') {
			return parseTranscriptHGVS(name, trans);
		}

		return -1;
	}

	/**
	 * Return the reference part
	 * of an HGVS-notation
	 * @param name
	 * @return
	 */
	public static String getReference(String name){
		// "delins" is checked first because it contains both "del" and "ins". The reference bases
		// are unknown, so one N is returned per inserted base. Example: "c.10_11delinsAT" gives
		// "NN".
		if (name.contains("delins")){
			name = name.replaceAll("delins", ">");
			int index = name.lastIndexOf('>');
			int nCount = name.length() - index - 1; //Remove the > sign
			StringBuilder builder = new StringBuilder(nCount);
			for(int i =0; i < nCount; i++){
				builder.append("N");
			}

			return builder.toString();
		}

		if (name.contains("ins")){
			return "";
		}

		// Returns the text after "del", which is empty when the bases are not written.
		if (name.contains("del")){
			return name.substring(name.indexOf("del") + 3);
		}

		if ( name.contains("dup") ){
			return "";
		}

		if ( name.contains("inv")){
			return "";
		}

		//Must be a SNP
		int start = name.indexOf('.');
		if (start >= 0){
			++start;

			while (start < name.length() && !Character.isLetter(name.charAt(start)))
				start++;

			name = name.substring(start);
		}

		int middle = name.indexOf('>');
		if (middle >= 0) {
			return name.substring(0, middle);
		}else{
			return name;
		}
	}

	/**
	 * Returns the reality or variant part of an HGVS notation
	 * @param name
	 * @return
	 */
	public static String getReality(String name){
		// "delins" is turned into '>' so that the inserted bases are taken. Example:
		// "c.10_11delinsAT" gives "AT".
		if (name.contains("delins")){
			name = name.replaceAll("delins", ">");
		}

		int middle = name.indexOf('>');
		if (middle >= 0){
			return name.substring(middle + 1);
		}

		if (name.contains("del")){
			return "";
		}

		if (name.contains("ins")) {
			return name.substring(name.indexOf("ins") + 3);
		}

		if (name.contains("dup")){
			return "";
		}

		if (name.contains("inv")){
			return "";
		}

		return name;
	}




    /**
     * Only one base, or two equal bases, give a step of 1. Anything else steps by its full length,
     * so "AT" gives 2 and "AAA" gives 3.
     */
    public static int getPeriodicity(String target) {
        //Check the periodicity of the new reference sequence
        //A single base, or two equal bases, move one base at a time
        if (target.length() == 1)
            return 1;

        if (target.length() == 2 && target.charAt(0) == target.charAt(1))
            return 1;

        //No obvious periodicity was observed
        return target.length();
    }


	public static VariantGensearch getRighMostVariant(Reference reference, VariantGensearch variant) {
		// Only indels move, and only while USE_RIGHT_MOST_VARIANTS is set.
		if ( variant.isIndel() && USE_RIGHT_MOST_VARIANTS){
            VariantGensearch rightMost = variant.clone();

            int newPos = 0;
            int moveSize = 0;

			if (variant.isDeletion())
			{
                String target = reference.getRandomSequence(variant.getPosition(), variant.getPosition() + variant.getLength() - 1);
                moveSize = getPeriodicity(target);
                newPos = variant.getPosition() + target.length();

				// Steps right while the next stretch of reference repeats the target.
				while (reference.getRandomSequence(newPos, newPos + target.length()).equals(target))
					newPos += moveSize;

                // The loop stops one period past the last matching copy, so stepping back puts the
                // start on that copy. When no copy matches, the position stays unchanged.
                newPos -= moveSize;
				rightMost.setPosition(newPos);
			}
			else if (variant.isInsertion())
			{
                String target = variant.getReality().substring(variant.getReference().length());
                newPos = variant.getPosition() + target.length();
                moveSize = getPeriodicity(target);

                while (reference.getRandomSequence(newPos, newPos + target.length()).equals(target))
                    newPos += moveSize;

                newPos -= moveSize;
				rightMost.setPosition(newPos);
			}

			// The original object is returned when nothing moved; otherwise the moved clone is
			// returned.
			if (rightMost.getPosition() == variant.getPosition())
				return variant;
			else
				return rightMost;
		}
		else
			return variant;
	}




	public static String getRightMostHGVSGenomic(Reference reference, VariantGensearch variant) {
		VariantGensearch var = getRighMostVariant(reference, variant);
		return getGenomicName(var);
	}
}
