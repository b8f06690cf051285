/*
 * Marker subtype grouping pathway ids; adds nothing beyond AnnotationID.
 */
package genetics.lib.resources.annnotations.id.pathways;

import genetics.lib.resources.annnotations.id.AnnotationID;

public interface PathwayID extends AnnotationID {
}
