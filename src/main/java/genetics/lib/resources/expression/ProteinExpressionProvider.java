package genetics.lib.resources.expression;

import genetics.lib.data.genes.Gene;
import genetics.lib.resources.expression.data.ExpressionTissue;

import java.util.List;

/**
 * Interface the provides methods for retrieving protein expressions
 *
 */
public interface ProteinExpressionProvider {

    /**
     * Adds the protein expression information to a list of genes.
     * @param genes
     */
    public void annotateGenes(List<Gene> genes);
    
    /**
     * Returns a list of all available tissues for which expression data for the associated provider
     * is available.
     * @return
     */
    public List<ExpressionTissue> getTissues();
}
