/*
 * Static helpers over a Genes source. One builds a display name as source name followed by its
 * version in parentheses. The other searches every raw transcript of every gene for an exact,
 * case-sensitive ID match and returns null when none is found.
 */
package genetics.lib.resources.geneinfo;

import genetics.lib.data.genes.Gene;
import genetics.lib.data.genes.Transcript;

/**
 * Class with multiple helpful methods
 */
public class GenesTools {

	/**
	 * 
	 * @param geneSource
	 * @return Descriptive name 
	 */
	public static String getGeneModelName(Genes geneSource) {
		return geneSource.getSource().getName() + " (" + geneSource.getSourceVersion() + ")";
	}

	public static Transcript getTranscriptById(Genes genes, String transcriptID) {
		for (Gene gene : genes.getAll()) {
			for (Transcript transcript : gene.getTranscriptsRaw()) {
				if (transcript.getID().equals(transcriptID)) {
					return transcript;
				}
			}
		}
		return null;
	}

}
