package genetics.lib.resources.phenotypes;

import genetics.lib.resources.annnotations.DirectedAcyclicGraphAnnotation;
import genetics.lib.resources.annnotations.id.AnnotationID;

/**
 * Basic interface for all Phenotypes - used to provide the ability to associate genes
 * and Phenotypes with each other.
 *
 * 
 */
public interface Phenotype extends DirectedAcyclicGraphAnnotation<Phenotype> {

	/**
	 * get Identifier of phenotype
	 * @return ID of phenotype
	 */
	int getUniqueId();

	/**
	 * True if the annotation affects this phenotype or any ancestor reached through getRelations.
	 */
	boolean isParentAffected(AnnotationID phenotype);

}
