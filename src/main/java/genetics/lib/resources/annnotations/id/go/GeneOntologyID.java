/*
 * Matches only Gene Ontology elements whose GO number equals the stored id, -1 matching every such
 * element; any other annotation type never matches.
 */
package genetics.lib.resources.annnotations.id.go;

import genetics.lib.resources.annnotations.GeneAnnotation;
import genetics.lib.resources.annnotations.id.AnnotationID;
import genetics.lib.resources.ontology.GeneOntologyElement;

import org.apache.commons.lang3.NotImplementedException;

public class GeneOntologyID implements AnnotationID {

    private final int id;

    public GeneOntologyID(int id){
        this.id = id;
    }


    @Override
    public boolean isAnnotationAffected(GeneAnnotation phenotype) {
        if(!(phenotype instanceof GeneOntologyElement))
            return false;

        GeneOntologyElement goElement = (GeneOntologyElement) phenotype;
        // Example: the factory turns "go:*" into -1, matching every GO element, and "go:5" into 5,
        // matching only the element whose getGOID is 5.
        return this.id == -1 || this.id == goElement.getGOID();
    }

    @Override
    public boolean isAmbiguous() {
        return false;
    }

    @Override
    public String getID() {
        throw new NotImplementedException("Function not implemented");
    }
}
