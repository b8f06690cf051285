/*
 * Query tested against annotations, reporting ambiguity and an identifier string.
 */
package genetics.lib.resources.annnotations.id;

import genetics.lib.resources.annnotations.GeneAnnotation;

public interface AnnotationID {
    boolean isAnnotationAffected(GeneAnnotation phenotype);
    boolean isAmbiguous();
    String getID();
}
