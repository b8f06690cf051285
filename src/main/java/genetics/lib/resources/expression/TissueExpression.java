/*
 * Represents one gene's expression level in one tissue as a node in a two-level tree: a root for a
 * tissue group, and children that point back to that root. A root adopts the highest child level
 * as children are added, so a group shows its strongest member. The lower-case search name joins
 * the parent and tissue names. Sorting puts stronger levels first, then larger groups, then names.
 */
package genetics.lib.resources.expression;

import genetics.lib.data.genes.Gene;
import genetics.lib.resources.annnotations.GeneAnnotation;
import genetics.lib.resources.expression.data.ExpressionTissue;
import genetics.lib.resources.expression.data.ProteinAtlasLevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A specific gene -> tissue expression line
 *
 */

public class TissueExpression implements GeneAnnotation, Comparable<TissueExpression> {

    private final String lowerCaseName;
    private final ExpressionTissue tissue;
    private final List<TissueExpression> children = new ArrayList<TissueExpression>();
    private final TissueExpression parent;
    /**
     * Not final because a root's level can rise in addChild.
     */
    private ProteinAtlasLevel level;
    
    /**
     * @param tissue
     * @param level
     */
    public TissueExpression(ExpressionTissue tissue, ProteinAtlasLevel level) {
        this(tissue, level, null);
    }

    public TissueExpression(ExpressionTissue tissue, ProteinAtlasLevel level, TissueExpression parent) {
        super();
        this.tissue = tissue;
        this.level = level;
        this.parent = parent;
        this.lowerCaseName = createlowerCaseName(parent, tissue);
    }

    /**
     * Builds the search key once at construction, e.g. parent "Brain" and tissue "Cortex" give
     * "brain cortex"; a root uses only its own name.
     */
    private String createlowerCaseName(TissueExpression parent, ExpressionTissue tissue) {
        if (parent == null) {
            return tissue.getName().toLowerCase();
        }
        return (parent.getTissue().getName() + " " + tissue.getName()).toLowerCase();    
    }
    
    public TissueExpression getParent() {
        return parent;
    }

    public void addChild(TissueExpression tissue) {
        children.add(tissue);
        // Only a root adopts a child's level, and only when the child's ordinal is higher. For
        // example, an Unknown root moves to Medium and then High, and stays High after a later
        // Low. A child node only grows its list.
        if (parent == null && tissue.getLevel().ordinal() > level.ordinal()) {
            level = tissue.getLevel();
        }
    }
    
    public List<TissueExpression> getChildren() {
        return children;
    }
    
    public ExpressionTissue getTissue() {
        return tissue;
    }
    
    @Override
	public String getName() {
        return tissue.getName();
    }

    @Override
	public String getDescription() {
        return tissue.getDescription();
    }
    
    public ProteinAtlasLevel getLevel() {
        return level;
    }

    @Override
	public String getID() {
    	return "";
    }

	@Override
	public String getLowercaseName() {
		return lowerCaseName;
	}

	@Override
	public String getLowercaseDescription() {
		return null;
	}

	@Override
	public boolean searchDescription() {
		return false;
	}

	@Override
	public String getSourceName() {
		return "Protein Atlas";
	}

	@Override
	public int getAssociatedGenesCount() {
		return 0;
	}

	@Override
	public String getURL(Gene gene) {
		// The link path is the top-level tissue's name: the parent's for a child, its own for a root.
		TissueExpression top = (parent == null) ? this : parent;
		return "http://www.proteinatlas.org/humanproteome/" + top.getTissue().getName();
	}

	@Override
	public String getURLMultiple(Collection<Gene> gene) {
		return null;
	}

	/**
	 * Identity rests on tissue and level only; parent and children are ignored, so two nodes for
	 * the same tissue and level under different genes are equal.
	 */
	@Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((level == null) ? 0 : level.hashCode());
        result = prime * result + ((tissue == null) ? 0 : tissue.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TissueExpression other = (TissueExpression) obj;
        if (level != other.level)
            return false;
        if (tissue == null) {
            if (other.tissue != null)
                return false;
        } else if (!tissue.equals(other.tissue))
            return false;
        return true;
    }

    /**
     * Higher levels sort first: High against Low gives a negative result, so High comes before
     * Low. Ties go to the node with more children, then to ascending name order.
     */
    @Override
    public int compareTo(TissueExpression o) {
        if (o.getLevel().ordinal() == getLevel().ordinal()) {
            if (o.getChildren().size() == getChildren().size()) {
                return getName().compareTo(o.getName());
            }
            return o.getChildren().size() - getChildren().size();
        }
        return o.getLevel().ordinal() - getLevel().ordinal();
    }
}
