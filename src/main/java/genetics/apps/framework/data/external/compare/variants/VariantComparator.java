package genetics.apps.framework.data.external.compare.variants;

import genetics.lib.data.alignments.Quality;
import genetics.lib.data.alignments.bam.SequenceBAM;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.variants.VariantTools;

import java.io.IOException;
import java.util.List;

/**
 * Compares variants with the reads of alignments.
 */
public class VariantComparator {

	/**
	 * Reads the position of a variant in an alignment and returns a copy of the variant with the
	 * coverage, the reads showing the variant and the resulting frequency found there.
	 * 
	 * @param bam alignment to read
	 * @param variant variant to look up
	 * @return copy of the variant with the values of the alignment
	 * @throws IOException if the alignment cannot be read
	 */
	public static VariantGensearch getLocationInfo(SequenceBAM bam, VariantGensearch variant) throws IOException {
		VariantGensearch result = variant.clone();
		int position = variant.getPosition();
		bam.loadRegion(position, position + 1);
		List<Quality> qualities = bam.getRegionQuality();
		if (qualities.isEmpty()) throw new IOException("Position " + position + " could not be read");
		Quality quality = qualities.get(0);

		int[] reads = new int[3];
		for (int direction = VariantGensearch.DIRECTION_FORWARD; direction <= VariantGensearch.DIRECTION_REVERSE; direction++) {
			result.setCoverage(direction, quality.getCoverage(direction));
			reads[direction] = getSupportingReads(quality, variant, direction);
			result.setReads(direction, reads[direction]);
		}
		int coverage = result.getCoverage();
		result.setFrequency(coverage > 0 ? (reads[VariantGensearch.DIRECTION_FORWARD] + reads[VariantGensearch.DIRECTION_REVERSE]) / (double) coverage : 0);
		return result;
	}

	/**
	 * Reads at the position that show the change of the variant: the alternative base for a
	 * substitution, a deletion of the same length or an insertion of the same bases.
	 */
	private static int getSupportingReads(Quality quality, VariantGensearch variant, int direction) {
		String reference = variant.getReference();
		String reality = variant.getReality();
		// bases both alleles start with are the anchor of an indel, not part of the change
		int common = 0;
		while (common < reference.length() && common < reality.length() && reference.charAt(common) == reality.charAt(common)) {
			common++;
		}
		if (variant.isDeletion()) {
			Quality.Feature deletion = quality.getDeletions().get(reference.length() - reality.length());
			return getFeatureReads(deletion, direction);
		} else if (variant.isInsertion()) {
			Quality.Feature insert = quality.getInserts().get(reality.substring(common));
			return getFeatureReads(insert, direction);
		}
		if (reality.isEmpty()) return 0;
		return quality.getBase(VariantTools.getBaseType(reality.charAt(0)), direction);
	}

	private static int getFeatureReads(Quality.Feature feature, int direction) {
		if (feature == null) return 0;
		if (direction == VariantGensearch.DIRECTION_FORWARD) return feature.forward;
		if (direction == VariantGensearch.DIRECTION_REVERSE) return feature.backward;
		return feature.forward + feature.backward;
	}
}
