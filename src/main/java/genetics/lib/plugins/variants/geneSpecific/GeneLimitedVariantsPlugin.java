/*
 * Restricts a variants plugin to variants that lie on named genes. opensVariant first checks the
 * variant's genes against the list, and only then asks the subclass's opensFilteredVariant for any
 * further test.
 */
package genetics.lib.plugins.variants.geneSpecific;

import genetics.lib.data.genes.Gene;
import genetics.lib.data.genes.Transcript;
import genetics.lib.plugins.variants.AbstractVariantsPlugin;
import genetics.lib.resources.variants.data.VariantGensearch;

import java.util.List;

public abstract class GeneLimitedVariantsPlugin extends AbstractVariantsPlugin {

    /**
     * Gene names are matched exactly and with case, using the list's contains method.
     */
    private final List<String> genes;

    protected GeneLimitedVariantsPlugin(List<String> genes){
        this.genes = genes;
    }

    /**
     * One match is enough; a variant with no genes is never on the list.
     */
    private boolean isVariantOnGenes(VariantGensearch variant){
        for(Gene gene:variant.getGenes()){
            if(genes.contains(gene.getName())){
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean opensVariant(VariantGensearch variant, Transcript transcript) {
        // The subclass test runs only after the gene check passes, so subclasses can assume the
        // variant lies on a listed gene.
        if(isVariantOnGenes(variant)){
            return opensFilteredVariant(variant,transcript);
        }
        return false;
    }
    
    protected abstract boolean opensFilteredVariant(VariantGensearch variant, Transcript transcript);
    
}
