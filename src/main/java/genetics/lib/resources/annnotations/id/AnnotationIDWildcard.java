/*
 * Matches every annotation unconditionally, reports itself ambiguous, and identifies as "*", the
 * token the factory maps to it.
 */
package genetics.lib.resources.annnotations.id;

import genetics.lib.resources.annnotations.GeneAnnotation;

public class AnnotationIDWildcard implements AnnotationID {

    @Override
    public boolean isAnnotationAffected(GeneAnnotation phenotype) {
        return true;
    }

    @Override
    public boolean isAmbiguous() {
        return true;
    }

    @Override
    public String getID() {
        return "*";
    }
}
