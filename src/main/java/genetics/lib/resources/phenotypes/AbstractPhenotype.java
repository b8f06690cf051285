package genetics.lib.resources.phenotypes;

import genetics.lib.resources.annnotations.id.AnnotationID;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Abstract class for all Phenotype classes - implements basic functions of the Phenotype and
 * DAG interfaces.
 *
 */
public abstract class AbstractPhenotype implements Phenotype {

	/**
	 * Stays -1 until setDepth is called, so -1 means the depth has not been set.
	 */
	private int depth = -1;
	private List<Phenotype> relations = new ArrayList<Phenotype>();
	private Phenotype root = null;

	private final String name;
	/**
	 * Lowercased once here, so a null name fails at construction.
	 */
	private final String lowercaseName;
	
	protected AbstractPhenotype(String name) {
		this.name = name;
		this.lowercaseName = name.toLowerCase();
	}

	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public String getLowercaseName() {
		return lowercaseName;
	}
	
	/**
	 * Return all directly associated parent nodes
	 */
	@Override
	public List<Phenotype> getRelations() {
		// Returns the live list, so changes made by callers alter this node's parents.
		return relations;
	}

	/**
	 * Set all directly associated parent nodes
	 * @param relations
	 */
	public void setRelations(List<Phenotype> relations) {
		// Refills the existing list instead of replacing it, so lists already returned by
		// getRelations see the new parents.
		this.relations.clear();
		this.relations.addAll(relations);
	}

	/**
	 * Returns the root of the DAG
	 */
	@Override
	public Phenotype getRoot() {
		return root;
	}

	/**
	 * Sets the root of the DAG
	 * @param root
	 */
	public void setRoot(Phenotype root) {
		this.root = root;
	}

	/**
	 * Returns the depth of this node in the DAG
	 */
	@Override
	public int getDepth() {
		return depth;
	}

	/**
	 * Sets the depth of this node in the DAG
	 * @param depth
	 */
	public void setDepth(int depth) {
		this.depth = depth;
	}

	/**
	 * Collects all associated parent nodes recursively
	 * @param set
	 *
	 */
	@Override
	public void getAllParents(Set<Phenotype> set) {
		// Stops when this node was already collected, so a parent shared by several paths is
		// walked only once.
		if (set.contains(this)) {
			return;
		}
		for (Phenotype element : relations) {
			element.getAllParents(set);
		}
		// Adds the direct parents after walking them; this node itself is never added.
		set.addAll(relations);
	}

	/**
	 * Check recursively if any of the parents (or the phenotype itself)
	 * is affected by the given Annotation. This is especially useful to check
	 * if a certain Annotation is found in the parents (or is the phenotype itself).
	 * @param phenotype - the phenotype to check for genetic relation
	 * @return True, if the given phenotype is related
	 */
	@Override
	public boolean isParentAffected(AnnotationID phenotype) {
		if (phenotype.isAnnotationAffected(this))
			return true;

		for (Phenotype element : relations)
			if (element.isParentAffected(phenotype))
				return true;

		return false;
	}

	/**
	 * This method should return the number of associated genes if this is
	 * provided by the specific service.
	 * The default value is -1.
	 */
	@Override
	public int getAssociatedGenesCount() {
		// -1 means no count is known; subclasses that track genes override this.
		return -1;
	}

}
