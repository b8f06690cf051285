package genetics.lib.resources.annnotations.id.phenotypes;

import genetics.lib.resources.annnotations.GeneAnnotation;
import genetics.lib.resources.annnotations.id.AnnotationID;
import genetics.lib.resources.phenotypes.clinvar.PhenotypeClinVar;
import genetics.lib.resources.phenotypes.omim.PhenotypeOMIM;

public class PhenotypeIDOMIM implements AnnotationID {

    private final int id;

    public PhenotypeIDOMIM(int omimID) {
        this.id = omimID;
    }

    @Override
    public boolean isAnnotationAffected(GeneAnnotation phenotype) {
        if(phenotype instanceof PhenotypeOMIM){
            // Return true if phenotype OMIM id is the same as the annotation
            PhenotypeOMIM pheno = (PhenotypeOMIM) phenotype;
            return this.id == -1 || pheno.getOMIMID() == this.id;

        } else if(phenotype instanceof PhenotypeClinVar){
            // Return true if phenotype OMIM id is the same as the annotation
            PhenotypeClinVar pheno = (PhenotypeClinVar) phenotype;
            // An id of -1 accepts every ClinVar phenotype as well.
            return this.id == -1 || pheno.getOMIMID() == this.id;
        }

        return false;
    }

    @Override
    public boolean isAmbiguous() {
        return false;
    }

    @Override
    public String getID() {
        // Unpadded, so an id of 100 renders as "OMIM:100".
        return "OMIM:" + id;
    }
}
