package genetics.apps.framework.gui.tools.importer.alignment;

import genetics.apps.framework.data.internal.references.FrameWorkReference;
import genetics.apps.framework.data.internal.references.ReferenceManagerXML;
import genetics.lib.tools.Pair;
import genetics.lib.tools.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Import of existing alignments into a patient.
 */
public class AlignmentImporter {

	/**
	 * Finds the project references an alignment was made against. A reference matches a sequence
	 * of the alignment when the names agree (the gene name of a gene reference, otherwise the
	 * chromosome name, where "chr1" and "1" are the same) and so do the lengths, as long as the
	 * length of the reference is known.
	 * 
	 * @param references
	 *            project references
	 * @param sequences
	 *            name and length of each sequence in the alignment
	 * @return indices of the matching references, in the order of the references
	 */
	public static List<Integer> selectReferences(ReferenceManagerXML references, List<Pair<String, Integer>> sequences) {
		List<Integer> selected = new ArrayList<Integer>();
		for (int i = 0; i < references.getReferences(); i++) {
			FrameWorkReference reference = references.getReference(i);
			for (Pair<String, Integer> sequence : sequences) {
				boolean sameName;
				if (!reference.getGene().isEmpty()) {
					sameName = reference.getGene().equalsIgnoreCase(sequence.a);
				} else {
					sameName = !reference.getChromosomeName().isEmpty() && Utils.isSameChromosome(reference.getChromosomeName(), sequence.a);
				}
				if (sameName && (reference.getLength() < 0 || reference.getLength() == sequence.b)) {
					selected.add(i);
					break;
				}
			}
		}
		return selected;
	}
}
