/*
 * Matches annotations by free-text substring: the lowercase annotation name is checked first, then
 * the description only when the annotation allows description search.
 */
package genetics.lib.resources.annnotations.id;

import genetics.lib.resources.annnotations.GeneAnnotation;

public class AnnotationIDName implements AnnotationID {

    /**
     * Compared case-sensitively against lowercase text; getIds lowercases its input,
     * getBasicAnnotation only trims.
     */
    private final String name;

    public AnnotationIDName(String name){
        this.name = name;
    }

    @Override
    public boolean isAnnotationAffected(GeneAnnotation phenotype) {
        boolean matchesName = phenotype.getLowercaseName().contains(name);
        if (matchesName) return true;

        if (!phenotype.searchDescription()) return false;

        return phenotype.getLowercaseDescription().contains(name);
    }

    @Override
    public boolean isAmbiguous() {
        // One substring can hit many annotations.
        return true;
    }

    @Override
    public String getID() {
        return name;
    }
}
