/*
 * Matches KEGG pathway annotations by numeric pathway id, -1 meaning any KEGG pathway; other
 * annotation types never match.
 */
package genetics.lib.resources.annnotations.id.pathways;

import genetics.lib.resources.annnotations.GeneAnnotation;
import genetics.lib.resources.pathways.kegg.PathwayKegg;

import org.apache.commons.lang3.NotImplementedException;

public class KeggID implements PathwayID {
    private final int id;

    public KeggID(int id){
        this.id = id;
    }

    @Override
    public boolean isAnnotationAffected(GeneAnnotation phenotype) {
        if(!(phenotype instanceof PathwayKegg))
            return false;

        PathwayKegg kegg = (PathwayKegg) phenotype;
        // The factory drops the three-letter prefix, so hsa and ath ids carrying the same number
        // match the same pathways.
        return this.id == -1 || this.id == kegg.getKeggID();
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
