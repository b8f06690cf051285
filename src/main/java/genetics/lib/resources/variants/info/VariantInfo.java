package genetics.lib.resources.variants.info;

import genetics.lib.data.genes.Transcript;
import genetics.lib.resources.variants.data.VariantGensearch;

import java.io.IOException;
import java.util.List;

/**
 * Source of information about known variants (ID, predictions, clinical significance and
 * population frequency).
 */
public interface VariantInfo {

	/**
	 * @return true if the source can be queried
	 */
	boolean isReady();

	/**
	 * Releases resources held by the source.
	 */
	void close();

	/**
	 * Fills the variant only from locally cached data.
	 * @param position position of variant
	 * @param base variant to be filled
	 * @param transcripts transcripts at the position, may be null
	 * @return true if cached information was found
	 */
	boolean getInformationFast(int position, VariantGensearch base, List<Transcript> transcripts);

	/**
	 * Fills the variant, querying the remote source if needed.
	 * @param position position of variant
	 * @param base variant to be filled
	 * @param transcripts transcripts at the position, may be null
	 * @throws IOException when the source cannot be reached
	 */
	void getInformationSlow(int position, VariantGensearch base, List<Transcript> transcripts) throws IOException;

	/**
	 * @return name of the source shown to the user
	 */
	String getName();

	/**
	 * @return URL to which the variant ID is appended to show its details
	 */
	String getDetailsUrl();

	/**
	 * @return id of the source, stored as ID source of variants
	 */
	byte getId();
}
