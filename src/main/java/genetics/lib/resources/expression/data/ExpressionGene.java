/*
 * Holds one gene's name, ID and a map from tissue to expression level; readers fill the map and
 * annotation later reads it.
 */
package genetics.lib.resources.expression.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Gene class for storing the expression levels of a gene for multiple tissues
 *
 */
public class ExpressionGene {
	
	private final String name, ensemblID;
	private Map<ExpressionTissue, ProteinAtlasLevel> relations = new HashMap<>();

	public ExpressionGene(String name, String id) {
		this.name = name;
		this.ensemblID = id;
	}
	
	public String getName() {
		return name;
	}
	
	public String getEnsemblId() {
		return ensemblID;
	}
	
	public Map<ExpressionTissue, ProteinAtlasLevel> getRelations() {
		return relations;
	}

	/**
	 * Keeps the highest level for each tissue: Low followed by High stores High, High followed by
	 * Low keeps High, and an equal level leaves the entry unchanged.
	 */
	public void addRelation(ExpressionTissue tissue, ProteinAtlasLevel level) {
	    ProteinAtlasLevel current = relations.get(tissue);
	    if (current == null || current.getLevel() < level.getLevel()) {
	        relations.put(tissue, level);
	    }
	}
}
