package genetics.apps.framework.gui.tools.variants;

import genetics.apps.framework.data.internal.patients.Patient;
import genetics.apps.framework.data.internal.patients.ngs.ReferenceAlignment;
import genetics.lib.data.variants.Variants;

import java.io.IOException;

/**
 * Helpers for the variant lists of alignments.
 */
public class VariantListTools {

	/**
	 * Loads the variant list of an alignment. An alignment without a variant list gives an empty
	 * list.
	 * 
	 * @param alignment alignment whose variants are loaded
	 * @param loadMatches also load the matches of the variants, where the file format has them
	 * @return the loaded variants
	 * @throws IOException if the variant file is not a known variant format
	 */
	public static Variants loadVariants(ReferenceAlignment alignment, boolean loadMatches) throws IOException {
		String file = alignment.getVariants();
		if (file == null) file = "";
		Patient patient = alignment.getPatient();
		String patientID = patient != null ? patient.getPatientId() : null;
		Variants variants = Variants.createFromFile(file, alignment.getReferenceChromosome(), alignment.getReferenceOffset(), patientID, loadMatches);
		variants.load();
		return variants;
	}
}
