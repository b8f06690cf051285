/*
 * Info plugin whose target is a variant, resolving the parameters id, hgvsg and chr from that
 * variant.
 */
package genetics.lib.gui.variants.plugins;

import genetics.lib.data.genes.Gene;
import genetics.lib.gui.variants.plugins.json.PluginJSON;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.variants.HGVSDNA;

public class VariantPlugin extends InfoPlugin<VariantGensearch> {

	public VariantPlugin(PluginJSON json) {
		super(json);
	}

	@Override
	public boolean isAvailable(VariantGensearch target) {

		if (!isSpeciesSupported(target.getChromosome().getSpecies())) {
			return false;
		}

		// Species and parameters are checked before genes, so a variant outside the species filter
		// is rejected without looking at its genes.
		if (!areParametersAvailable(target)) {
			return false;
		}

		// all genes are supported when no filter is defined
		if (!hasGeneFilter()) {
			return true;
		}

		// return true if at least one gene is supported
		boolean supportedGene = false;
		// A variant with no genes fails whenever a gene filter exists.
		for (Gene gene : target.getGenes()) {
			if (isGeneSupported(gene)) {
				supportedGene = true;
				break;
			}
		}

		return supportedGene;

	}

	@Override
	public PluginType getType() {
		return PluginType.Variant;
	}

	@Override
	protected String getTargetName(VariantGensearch target) {
		return target.getID();
	}

	@Override
	protected String getParameter(String parameter, VariantGensearch target) {

		if (parameter.equalsIgnoreCase("id")) {
			return target.getID();
		} else if (parameter.equalsIgnoreCase("hgvsg")) {
			return HGVSDNA.getGenomicName(target);
		} else if (parameter.equalsIgnoreCase("chr")) {
			return target.getChromosome().getName();
		}
		// Any other parameter name, matched without regard to case, resolves to null and makes the
		// plugin unavailable.
		return null;

	}
}
