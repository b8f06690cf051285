/*
 * Represents a tissue from the GTEx table: either a group created from a name alone with no
 * parent, or a tissue placed under such a group. It reports GTEx as its source and offers no
 * links.
 */
package genetics.lib.resources.expression.gtex;

import genetics.lib.data.genes.Gene;
import genetics.lib.resources.expression.data.ExpressionTissue;

import java.util.Collection;

/**
 * Class holding a GTEx tissue, its name and parent (if any)
 *
 */
public class GTExTissue extends ExpressionTissue {
    
    public GTExTissue(ExpressionTissue parent, String name) {
        super(parent, name);
    }
    
    public GTExTissue(String name) {
        this(null, name);
        
    }
    
    @Override
    public String getSourceName() {
        return "GTEx";
    }

    @Override
    public String getURL(Gene gene) {
        return null;
    }

    @Override
    public String getURLMultiple(Collection<Gene> gene) {
        return null;
    }

}
