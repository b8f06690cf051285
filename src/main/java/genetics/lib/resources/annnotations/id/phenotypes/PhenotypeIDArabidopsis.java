/*
 * Matches Arabidopsis phenotype annotations whose unique id equals the stored number, and renders
 * itself with a TAIR: prefix.
 */
package genetics.lib.resources.annnotations.id.phenotypes;

import genetics.lib.resources.annnotations.GeneAnnotation;
import genetics.lib.resources.annnotations.id.AnnotationID;
import genetics.lib.resources.phenotypes.arabidopsis.ArabidopsisPhenotype;

public class PhenotypeIDArabidopsis implements AnnotationID {
    private final int id;

    public PhenotypeIDArabidopsis(int id){
        this.id = id;
    }

    @Override
    public boolean isAnnotationAffected(GeneAnnotation phenotype) {
        if(!(phenotype instanceof ArabidopsisPhenotype))
            return false;

        ArabidopsisPhenotype arapthPheno = (ArabidopsisPhenotype) phenotype;
        // Exact equality only: the -1 the factory produces for "tair:*" is compared like any other
        // number.
        return arapthPheno.getUniqueId() == this.id;
    }

    @Override
    public boolean isAmbiguous() {
        return false;
    }

    @Override
    public String getID() {
        return "TAIR:" + id;
    }
}
