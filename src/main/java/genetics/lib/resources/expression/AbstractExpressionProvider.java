/*
 * Attaches tissue expression data to genes by matching gene names, leaving subclasses to load the
 * data and supply it as a map keyed by gene name. Each matched gene gets one TissueExpression per
 * tissue. These are grouped under parent nodes built for that gene, so a parent's level sums up
 * its tissues.
 */
package genetics.lib.resources.expression;

import genetics.lib.data.genes.Gene;
import genetics.lib.resources.expression.data.ExpressionGene;
import genetics.lib.resources.expression.data.ExpressionTissue;
import genetics.lib.resources.expression.data.ProteinAtlasLevel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class that maps ExpressionGenes onto the genes and allows subclasses to generate the actual 
 * gene expressions.
 *
 */

public abstract class AbstractExpressionProvider implements ProteinExpressionProvider {
    
    @Override
    public void annotateGenes(List<Gene> genesToAnnotate) {
        int annotated = 0, missed = 0;
        Map<String, ExpressionGene> genesMap = getGenesMap();
        
        for (Gene gene : genesToAnnotate) {
            // The lookup uses the gene's name exactly as the map keys hold it; genes without a
            // match are only counted.
            ExpressionGene temp = genesMap.get(gene.getName());
            if (temp != null) {
                // A fresh parent map for each gene keeps group nodes, and the levels raised in
                // them, from being shared between genes.
                Map<ExpressionTissue, TissueExpression> parents = new HashMap<>();
                for (ExpressionTissue tissue : temp.getRelations().keySet()) {
                    if (!parents.containsKey(tissue.getParent())) {
                        // A group node starts at Unknown, the lowest ordinal, so addChild lifts it
                        // to the highest level among its children.
                        parents.put(tissue.getParent(), new TissueExpression(tissue.getParent(), ProteinAtlasLevel.Unknown));
                    }
                    
                    TissueExpression parent = parents.get(tissue.getParent());
                    TissueExpression expression = new TissueExpression(tissue, temp.getRelations().get(tissue), parent);
                    parent.addChild(expression);
                    // Only the tissue nodes are added to the gene; their group nodes are reached
                    // through getParent.
                    gene.addTissueExpression(expression);
                }
                annotated++;
            } else {
                missed++;
            }
        }
        System.out.println("Expressions annotated " + annotated + " missed " + missed + " mapsize " + genesMap.size());
    }
    
    /**
     * Returns a map containing the genes, where the key is the gene name
     * @return map of gene name to expression gene
     */
    protected abstract Map<String, ExpressionGene> getGenesMap();

}
