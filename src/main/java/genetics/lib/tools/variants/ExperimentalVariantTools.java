/*
 * Re-annotates one stored variant against a given transcript, then copies that annotation onto
 * every equal variant in a list. The public moveVariant runs the private overload first, which
 * rebuilds reference and reality bases from the genomic HGVS name, then the protein and coding
 * names and the worst consequence, so that updateVariants has fresh values to copy.
 */
package genetics.lib.tools.variants;

import genetics.lib.data.genes.Transcript;
import genetics.lib.data.reference.Reference;
import genetics.lib.data.variants.VariantStored;

import java.util.List;

/**
 * Experimental Variant Tools - use with care works for a single variant
 * 
 */
public class ExperimentalVariantTools {
	private static void moveVariant(VariantStored v, Transcript t, Reference r) {
		v.setReference(HGVSDNA.getReference(v.getGenomicHGVS()));
		v.setReality(HGVSDNA.getReality(v.getGenomicHGVS()));
		final String hgvsProt = HGVSProtein.getName(r, t, v);
		final String hgvsDNA = HGVSDNA.getCodingName(v, t);
		v.setTranscript(t);
		v.setProteinHGVS(hgvsProt);
		v.setCodingHGVS(hgvsDNA);
		final Consequence c = VariantTools.getConsequence(r, t, v);
		v.setWorstConsequence(c);
	}

	private static void updateVariants(VariantStored v, List<VariantStored> vars) {
		int count = 0;
		for (VariantStored vn : vars) {
			// Matching uses equals, so the passed variant is counted too if it is in the list;
			// position and bases are not copied.
			if (vn.equals(v)) {
				vn.setTranscript(v.getTranscript());
				vn.setProteinHGVS(v.getProteinHGVS());
				vn.setCodingHGVS(v.getCodingHGVS());
				vn.setWorstConsequence(v.getWorstConsequence());
				count++;
			}
		}
		System.out.println("Updated " + count + " variants");
	}

	public static void moveVariant(List<VariantStored> vars, VariantStored variant, Transcript transcript, Reference ref) {
		moveVariant(variant, transcript, ref);
		updateVariants(variant, vars);
	}
}
