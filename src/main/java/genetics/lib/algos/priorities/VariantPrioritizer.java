package genetics.lib.algos.priorities;

import genetics.lib.interfaces.ProgressListener;
import genetics.lib.resources.annnotations.id.AnnotationID;
import genetics.lib.resources.variants.data.VariantGensearch;

import java.util.List;

/**
 * Implementations write a score onto each given variant in place rather than returning results.
 */
public interface VariantPrioritizer {
	
	
	/**
	 * Annotate the variantsScored with a weighed score, which is used for prioritizing
	 * @param variants
	 * @param phenotypes 
	 */
	public abstract void annotate(List<VariantGensearch> variants, AnnotationID[] phenotypes);
	
	
	/**
	 * Add listeners for progress alteration
	 * @param listener
	 */
	public void addProgressListener(ProgressListener<VariantPrioritizer> listener);


}
