/*
 * Backs a Swing list of genes through a text filter. A gene is shown when the filter is empty, or
 * has the phenotype when the filter resolves to an annotation ID, or else when its lowercased name
 * contains the filter or its ID equals it ignoring case. The visible count is cached in amount and
 * recomputed by setFilter and setArray, while getElementAt rescans the list on every call.
 */
package genetics.lib.gui.genes;

import genetics.lib.data.genes.Gene;
import genetics.lib.resources.annnotations.id.AnnotationID;
import genetics.lib.resources.annnotations.id.AnnotationIDFactory;

import java.util.List;

import javax.swing.AbstractListModel;

public class GeneListModel extends AbstractListModel<Gene> {
    
    private List<Gene> array;
    private String filter = "";
    private AnnotationID phenotype = null;
    /**
     * Cached number of genes passing isValid; getSize returns it, so it must be recomputed
     * whenever array or filter changes.
     */
    private int amount = 0;
    
    @Override
    public int getSize() {
        if(array == null) return 0;
        
        return amount;
    }

    private boolean isValid(Gene gene) {
        if(filter.equals("")) return true;
        if(phenotype != null) return gene.hasPhenotype(phenotype);

        return gene.getName().toLowerCase().indexOf(filter) >= 0 ||
                    gene.getID().equalsIgnoreCase(filter);
    }

    private int calculateSize() {
        if(array == null) return 0;

        int amount = 0;
        for (Gene gene : array) {
            if(isValid(gene)) {
                amount++;
            }
        }
        
        return amount;
    }

    public void setFilter(String filter) {
        // Lowercasing here matches the lowercased names in isValid; a null filter throws
        // NullPointerException.
        this.filter = filter.toLowerCase();
        phenotype = AnnotationIDFactory.getAnnotationID(this.filter);
        fireContentsChanged(this, 0, amount);
        amount = calculateSize();
    }
    
    @Override
    public Gene getElementAt(int index) {
        if(index <= -1 || array == null) return null;
        if(filter.equals("")) {
            return array.get(index);
        }

        // Walks to the index-th visible gene, e.g. visibility [no, yes, yes] with index 1: gene 1
        // lowers index to 0 and gene 2 is returned.
        for (Gene gene : array) {
            boolean valid = isValid(gene);
            if(valid && index == 0) {
                return gene;
            }
            if(valid) index--;
        }
        
        return null;
    }

    public int getElementIndex(Gene gene) {
        if(array == null) return -1;
        for (int i = 0; i < array.size(); i++) {
            // Compares by identity, not equals.
            if(getElementAt(i) == gene) {
                return i;
            }   
        }
        
        return -1;
    }

    public void setArray(List<Gene> gene) {
        if(array != null && amount > 0) {
            fireIntervalRemoved(this, 0, amount - 1);
        }
        this.array = gene;
        amount = calculateSize();
        if(array != null && amount > 0) {
            fireIntervalAdded(this, 0, amount - 1);
        }
    }
}
