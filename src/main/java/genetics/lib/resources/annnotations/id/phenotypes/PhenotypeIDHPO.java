/*
 * Matches HPO phenotype annotations by numeric term id, -1 matching any HPO phenotype, and renders
 * the id as a zero-padded HP code.
 */
package genetics.lib.resources.annnotations.id.phenotypes;

import genetics.lib.resources.annnotations.GeneAnnotation;
import genetics.lib.resources.annnotations.id.AnnotationID;
import genetics.lib.resources.phenotypes.hpo.PhenotypeHPO;

public class PhenotypeIDHPO implements AnnotationID {

    private final int id;

    public PhenotypeIDHPO(int hpoID) {
        this.id = hpoID;
    }

    @Override
    public boolean isAnnotationAffected(GeneAnnotation phenotype) {

        if(!(phenotype instanceof PhenotypeHPO))
            return false;

        // Return true if phenotype hpo id is the same as the annotation, or is wildcard
        PhenotypeHPO pheno = (PhenotypeHPO) phenotype;
        // Other annotation types were already rejected above, so only HPO terms reach this test.
        return this.id == -1 || pheno.getHPOId() == this.id;
    }

    @Override
    public boolean isAmbiguous() {
        return false;
    }

    @Override
    public String getID() {
        // Padded to seven digits: id 118 gives "HP:0000118".
        return String.format("HP:%07d", id);
    }
}
