package genetics.lib.gui.variants.plugins;

import genetics.lib.data.genes.Gene;
import genetics.lib.gui.variants.plugins.json.PluginJSON;

public class GenePlugin extends InfoPlugin<Gene> {

	public GenePlugin(PluginJSON json) {
		super(json);
	}

	@Override
	public boolean isAvailable(Gene target) {

		// The species filter is checked first, then the gene filter. After that, every configured
		// parameter must resolve to non-null for this gene.
		if (!isSpeciesSupported(target.getChromosome().getSpecies())) {
			return false;
		}

		if (!isGeneSupported(target)) {
			return false;
		}

		if (!areParametersAvailable(target)) {
			return false;
		}

		return true;
	}

	@Override
	public PluginType getType() {
		return PluginType.Gene;
	}

	@Override
	protected String getTargetName(Gene target) {
		return target.getName();
	}

	@Override
	protected String getParameter(String parameter, Gene target) {

		// Names are matched ignoring case. Any other name gives null, which makes isAvailable
		// false.
		if (parameter.equalsIgnoreCase("id")) {
			return target.getID();
		} else if (parameter.equalsIgnoreCase("assembly")) {
			return target.getChromosome().getVersionName();
		} else if (parameter.equalsIgnoreCase("name")) {
			return target.getName();
		}
		return null;

	}
}
