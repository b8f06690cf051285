package genetics.lib.resources.pathways;

import genetics.lib.data.genes.Gene;

import java.util.Collections;
import java.util.List;

/**
 * Fake pathway source, used when proper pathway fails to load. Avoids errors with NULL object.
 *
 */
public class FakePathway extends PathwaySource {

	@Override
	public List<Pathway> getPathways() {
		// An empty list, so callers can iterate without null checks.
		return Collections.emptyList();
	}

	@Override
	public void annotateGenes(List<Gene> genes) {
		//do nothing
	}

	@Override
	public String getName() {
		return "Fake";
	}

}
