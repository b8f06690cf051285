/*
 * A phenotype identified by a ClinVar condition ID and linked to an OMIM number. Both URL methods
 * point to the NCBI GTR condition page for that ID regardless of the genes passed, its unique id
 * is the ID string's hashCode, and its description is empty and not searched.
 */
package genetics.lib.resources.phenotypes.clinvar;

import genetics.lib.data.genes.Gene;
import genetics.lib.resources.phenotypes.AbstractPhenotype;
import genetics.lib.resources.phenotypes.omim.PhenotypeOMIM;

import java.util.Collection;

/**
 * Providing ClinVar ID
 *
 * 
 */
public class PhenotypeClinVar extends AbstractPhenotype {

	private final String clinvarID;
	private final int omimID;

	public PhenotypeClinVar(String ID, String name, int omim) {
		super(name);
		clinvarID = ID;
		omimID = omim;
	}

	@Override
	public String getURL(Gene gene) {
		return "http://www.ncbi.nlm.nih.gov/gtr/conditions/" + clinvarID + "/";
	}

	@Override
	public String getURLMultiple(Collection<Gene> gene) {
		return "http://www.ncbi.nlm.nih.gov/gtr/conditions/" + clinvarID + "/";
	}

	@Override
	public String getID() {
		return clinvarID;
	}

	public int getOMIMID() {
		return omimID;
	}

	/**
	 * Builds a new PhenotypeOMIM from the stored number on each call.
	 */
	public PhenotypeOMIM getOMIMPhenotype() {
		return new PhenotypeOMIM(omimID);
	}

	@Override
	public int getUniqueId() {
		return clinvarID.hashCode();
	}

	@Override
	public String getSourceName() {
		return "Clinvar";
	}

	@Override
	public String getDescription() {
		return "";
	}

	@Override
	public String getLowercaseDescription() {
		// Returns null while getDescription returns an empty string; searchDescription returning
		// false marks that there is no description to match.
		return null;
	}

	@Override
	public boolean searchDescription() {
		return false;
	}
}
