/*
 * Matches WikiPathways annotations by numeric id, -1 meaning any of them; annotations of any other
 * type never match.
 */
package genetics.lib.resources.annnotations.id.pathways;

import genetics.lib.resources.annnotations.GeneAnnotation;
import genetics.lib.resources.pathways.wikipathway.PathwayWiki;

import org.apache.commons.lang3.NotImplementedException;

public class WikiPathwayID implements PathwayID {
    private final int id;

    public WikiPathwayID(int id){
        this.id = id;
    }

    @Override
    public boolean isAnnotationAffected(GeneAnnotation phenotype) {

        if(!(phenotype instanceof PathwayWiki))
            return false;

        PathwayWiki wp = (PathwayWiki) phenotype;
        // Example: "wp254" loses its two-letter prefix in the factory, giving 254; "wp*" gives -1,
        // matching every WikiPathways annotation.
        return this.id == -1 || this.id == wp.getWPID();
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
