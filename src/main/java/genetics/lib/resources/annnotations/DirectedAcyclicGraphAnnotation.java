package genetics.lib.resources.annnotations;

import java.util.List;
import java.util.Set;

/**
 * Annotation that is a node of a directed acyclic graph, such as an ontology term or a phenotype.
 * Parents are reached through getRelations, and every node knows the root of its graph and its
 * depth below it.
 *
 * @param <T> type of the nodes of the graph
 */
public interface DirectedAcyclicGraphAnnotation<T extends DirectedAcyclicGraphAnnotation<T>> extends GeneAnnotation {

	/**
	 * @return the directly associated parent nodes
	 */
	List<T> getRelations();

	/**
	 * @return the root of the graph, null if unknown
	 */
	T getRoot();

	/**
	 * @return the depth of this node below the root, -1 if not known
	 */
	int getDepth();

	/**
	 * Adds all parent nodes of this node, found recursively, to the given set.
	 * @param set collection that receives the parent nodes
	 */
	void getAllParents(Set<T> set);
}
