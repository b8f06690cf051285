/*
 * Matches Orphanet phenotype annotations by Orpha number, -1 matching any; other annotation types
 * never match.
 */
package genetics.lib.resources.annnotations.id.phenotypes;

import genetics.lib.resources.annnotations.GeneAnnotation;
import genetics.lib.resources.annnotations.id.AnnotationID;
import genetics.lib.resources.phenotypes.orpha.PhenotypeOrpha;

public class PhenotypeIDOrpha implements AnnotationID{
    private final int id;

    public PhenotypeIDOrpha(int orphaID) {
        this.id = orphaID;
    }

    @Override
    public boolean isAnnotationAffected(GeneAnnotation phenotype) {
        if(!(phenotype instanceof PhenotypeOrpha))
            return false;

        return this.id == -1 || this.id == ((PhenotypeOrpha) phenotype).getOrphaId();
    }

    @Override
    public boolean isAmbiguous() {
        return false;
    }

    @Override
    public String getID() {
        // Both "orphanet:" and "orpha:" inputs produce this class, but the id is always rendered
        // with the ORPHANET: prefix.
        return "ORPHANET:" + id;
    }
}
