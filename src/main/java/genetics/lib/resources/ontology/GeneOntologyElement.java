/*
 * Holds one ontology term read from the ontology file: its names, ids, namespace and the links to
 * its is-a, part-of and regulates parents. Links first arrive as id sets, which the loader
 * resolves into object lists before calling clearTemporaryData. The loader fills in root, depth
 * and gene counts afterwards, and getAllParents walks the resolved links. Identity rests only on
 * the numeric id, so terms can serve as hash keys.
 */
package genetics.lib.resources.ontology;

import genetics.lib.data.genes.Gene;
import genetics.lib.resources.annnotations.DirectedAcyclicGraphAnnotation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Representation of a term. It can be a Biological Process, a Molecular Function or a Cellular Component.
 */
public class GeneOntologyElement implements DirectedAcyclicGraphAnnotation<GeneOntologyElement> {
	/**
	 * Name of the term
	 */
	private String name;
	
	/**
	 * Lower case name of the term to speed up searches
	 */
	private String nameLowercase;
	
	/**
	 * Gene Ontology id of the term
	 */
	private String id;// GO ID

	/**
	 * Gene Ontology numeric id of the term
	 */
	private int number;
	
	/**
	 * Namespace of the term
	 */
	private Namespace namespace;
	
	private static final String URL = "http://amigo.geneontology.org/amigo/term/";
	
	/**
	 * Maps the namespace strings of the ontology format to constants, and toString gives back that
	 * string.
	 */
	public enum Namespace {
		Unknown("unknown"), External("external"), 
		Biological_Process("biological_process"), Molecular_Function("molecular_function"), 
		Cellular_Component("cellular_component");
		
		/**
		 * Gene Ontology name of the namespace
		 */
		private final String name;
		
		private Namespace(String name) {
			this.name = name;
		}
		
		/**
		 * @param name name of the namespace in the gene ontology format
		 * @return the corresponding namespace object in this enum
		 */
		public static Namespace getByName(String name) {	
			// Case-insensitive linear match; a null or unmatched name yields Unknown rather than
			// null.
			Namespace[] all = GeneOntologyElement.Namespace.values();
			for (Namespace namespace : all) {
				if (namespace.name.equalsIgnoreCase(name)) {
					return namespace;
				}
			}	
			
			return Unknown;
		}	

		@Override
		public String toString() {
			return name;
		}	
	}
	
	/**
	 * The id sets are filled while parsing and turned into the object lists below by the loader;
	 * the relation lists hold is-a parents.
	 */
	private Set<String> relationIds = new HashSet<>();
	private Set<String> partOfIds = new HashSet<>();
	private Set<String> regulatesIds = new HashSet<>();
	private List<GeneOntologyElement> relations = new ArrayList<>();
	private List<GeneOntologyElement> partOf = new ArrayList<>();
	private List<GeneOntologyElement> regulates = new ArrayList<>();
	
	/**
	 * Stays null when the loader finds zero or several is-a roots for this term.
	 */
	private GeneOntologyElement root = null;
	
	/**
	 * -1 means not yet computed; the loader treats any value of 0 or more as final and reuses it.
	 */
	private int depth = -1;
	
	/**
	 * Distinct gene names mapped directly to this term; the second field also adds the counts of
	 * every is-a descendant.
	 */
	private int totalAffected = 0;
	private int totalAffectedWithParents = 0;
	
	private List<String> alternativeIDs = new ArrayList<>();

	public GeneOntologyElement() {}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		
		// The name must not be null, since toLowerCase is called on it; the lowercase copy serves
		// getLowercaseName.
		this.nameLowercase = name.toLowerCase();
	}

	@Override
	public String getID() {
		return id;
	}
	
	public int getGOID() {
		return number;
	}
	
	public void setId(String id, int goid) {
		this.id = id;
		this.number = goid;
	}

	public Namespace getNamespace() {
		return namespace;
	}

	public void setNamespace(Namespace namespace) {
		this.namespace = namespace;
	}

	public Set<String> getRelationIds() {
		return relationIds;
	}
	
	/**
	 * Call only after the id sets have been resolved into links; afterwards getRelationIds and
	 * getPartOfIds return null.
	 */
	public void clearTemporaryData() {
		this.relationIds.clear();
		this.relationIds = null;
		
		this.partOfIds.clear();
		this.partOfIds = null;
	}
	
	public List<GeneOntologyElement> getPartsOf() {
		return partOf;
	}
	
	public Set<String> getPartOfIds() {
		return partOfIds;
	}

	public Set<String> getRegulatesIds() {
		return regulatesIds;
	}
	
	public List<GeneOntologyElement> getRegulates() {
		return regulates;
	}
	
	@Override
	public List<GeneOntologyElement> getRelations() {
		return relations;
	}
	
	public void setRelations(List<GeneOntologyElement> relations) {
		this.relations = relations;
	}
	
	@Override
	public GeneOntologyElement getRoot() {
		return root;
	}
	
	public void setRoot(GeneOntologyElement root) {
		this.root = root;
	}
	
	@Override
	public int getDepth() {
		return depth;
	}
	
	public void setDepth(int depth) {
		this.depth = depth;
	}
	
	public void setTotalAffectedWithParents(int total) {
		this.totalAffectedWithParents = total;
	}
	
	public int getTotalAffectedWithParents() {
		return this.totalAffectedWithParents;
	}
	
	public void setTotalAffected(int total) {
		this.totalAffected = total;
	}
	
	public List<String> getAlternativeIDs() {
		return this.alternativeIDs;
	}
	
	public void addAlternativeID(String id) {
		this.alternativeIDs.add(id);
	}
	
	/**
	 * Adds to the given set the "is a" parent terms of this element, walking up the relation,
	 * part-of and regulates links.
	 * @param set collection that receives the parent terms
	 */
	@Override
	public void getAllParents(Set<GeneOntologyElement> set) {
		// A term already in the set is skipped, which stops repeated walks through shared
		// ancestors. Each visited term adds only its is-a parents, so for C is-a B is-a A, calling
		// on C leaves {A, B}; part-of and regulates targets are walked, but only their is-a
		// parents are added, not the targets themselves.
		if (set.contains(this)) {
			return;
		}
		
		for (GeneOntologyElement element : relations) {
			element.getAllParents(set);
		}
		
		for (GeneOntologyElement element : partOf) {
			element.getAllParents(set);
		}
		
		for (GeneOntologyElement element : regulates) {
			element.getAllParents(set);
		}
		
		set.addAll(relations);
	}
	
	@Override
	public String getURL(Gene gene) {
		// The gene argument is ignored; the link depends only on the term id.
		return URL + this.id;
	}

	@Override
	public String getURLMultiple(Collection<Gene> genes) {
		return getURL(null);
	}

	@Override
	public String getDescription() {
		return "";
	}
	
	@Override
	public String getSourceName() {
		return "GO";
	}

	@Override
	public boolean searchDescription() {
		return false;
	}

	@Override
	public int getAssociatedGenesCount() {
		return totalAffected;
	}
	
	@Override
	public String toString() {
		return this.getID() + " " + this.getName();
	}
	
	@Override
	public int hashCode() {
		// Hash and equality use only the numeric id, so two objects with the same number are one
		// key in sets and maps, whatever their names or string ids.
		final int prime = 31;
		int result = 1;
		result = prime * result + number;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		GeneOntologyElement other = (GeneOntologyElement) obj;
		if (number != other.number) {
			return false;
		}
		
		return true;
	}

	@Override
	public String getLowercaseDescription() {
		return null;
	}

	@Override
	public String getLowercaseName() {
		return nameLowercase;
	}
}
