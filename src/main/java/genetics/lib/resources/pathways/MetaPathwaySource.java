/*
 * Gathers the pathways for one species into a single list in the constructor: KEGG pathways when
 * Config.commercial is false, followed by WikiPathways. getPathways returns that same list.
 */
package genetics.lib.resources.pathways;

import genetics.lib.resources.genome.Species;
import genetics.lib.resources.pathways.kegg.PathwaySourceKegg;
import genetics.lib.resources.pathways.wikipathway.PathwaySourceWiki;
import genetics.lib.tools.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Combines pathways from various sources
 *
 */
public class MetaPathwaySource extends PathwaySource {

	private List<Pathway> pathways = new ArrayList<>();

	public MetaPathwaySource(Species species, int version) throws IOException {
		// Only the KEGG source receives the version.
		if (!Config.commercial) {
			PathwaySourceKegg kegg = new PathwaySourceKegg(species, version);
			pathways.addAll(kegg.getPathways());
		}
		PathwaySourceWiki wiki = new PathwaySourceWiki(species); //TODO: version ??
		pathways.addAll(wiki.getPathways());
	}

	@Override
	public List<Pathway> getPathways() {
		return pathways;
	}

	@Override
	public String getName() {
		return "Meta";
	}

	
}
