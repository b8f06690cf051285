/*
 * Shared base for plugins that open an external web page for a gene or a variant, built from a
 * PluginJSON entry. The entry supplies a name, a URL template, an icon, a priority, a list of
 * parameter names and optional species and gene filters. Subclasses turn each parameter name into
 * a value for a given target through getParameter. The availability check and getURL both resolve
 * the whole list in order, and getAction opens the formatted URL in a browser. Two plugins are
 * equal when their name and type match.
 */
package genetics.lib.gui.variants.plugins;

import genetics.lib.data.Feature;
import genetics.lib.data.genes.Gene;
import genetics.lib.gui.Icons;
import genetics.lib.gui.SwingTools;
import genetics.lib.gui.variants.plugins.json.PluginJSON;
import genetics.lib.resources.genome.Species;
import genetics.lib.tools.Utils;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

public abstract class InfoPlugin<E extends Feature> {

	private final String name;
	private final String url;
	private final ImageIcon icon;
	private final int priority;
	private final List<String> parameters;
	private final Set<Species> speciesFilter = new HashSet<>();
	private Set<String> genesFilter;

	public InfoPlugin(PluginJSON json) {

		name = json.getName();
		url = json.getUrl();
		// An empty icon name falls back to the generic web icon.
		if (!json.getIcon().isEmpty()) {
			icon = Icons.getIcon(json.getIcon());
		} else {
			icon = Icons.getWeb();
		}
		for (String speciesName : json.getSpecies()) {
			Species sp = Species.getSpecies(speciesName);
			if (sp != null) {
				speciesFilter.add(sp);
			} else {
				// Unknown species are skipped with a warning. If none resolve, the filter stays
				// empty and every species is accepted.
				Utils.warning("Could not find species " + speciesName + " for plugin " + json.getName());
			}
		}

		genesFilter = new HashSet<>(json.getGenes());
		parameters = json.getParameters();
		priority = json.getPriority();
	}

	/**
	 * Returns false as soon as any parameter resolves to null. A plugin with no parameters always
	 * passes this check.
	 */
	protected boolean areParametersAvailable(E target) {
		String[] realParams = getParameters(target);
		for (int i = 0; i < parameters.size(); i++) {
			if (realParams[i] == null) {
				return false;
			}
		}
		return true;
	}

	public String getName() {
		return name;
	}

	public ImageIcon getIcon() {
		return icon;
	}

	protected boolean isSpeciesSupported(Species species) {
		// allow all species when no filter is defined
		if (speciesFilter.isEmpty()) {
			return true;
		}
		return speciesFilter.contains(species);
	}

	protected boolean isGeneSupported(Gene gene) {
		// allow all genes when no filter is defined
		if (genesFilter.isEmpty()) {
			return true;
		}
		// A gene passes when either its name or its ID is in the filter.
		return genesFilter.contains(gene.getName()) || genesFilter.contains(gene.getID());
	}

	protected boolean hasGeneFilter() {
		return genesFilter.size() > 0;
	}

	private String[] getParameters(E target) {

		String[] realParams = new String[parameters.size()];
		for (int i = 0; i < parameters.size(); i++) {
			realParams[i] = getParameter(parameters.get(i), target);
		}
		return realParams;
	}

	public String getURL(E target) {

		String[] realParams = getParameters(target);

		for (int i = 0; i < parameters.size(); i++) {
			if (realParams[i] == null) {
				Utils.warning("Unknown parameter " + parameters.get(i) + " for plugin " + getName());
			}
		}

		// Resolved values fill the template's placeholders in parameter order. For example,
		// template "%s:%s" with parameters id and name yields the ID, a colon and the name. A null
		// value is still passed and prints as null.
		return String.format(url, (Object[]) realParams);
	}

	protected abstract String getParameter(String parameter, E target);

	public abstract boolean isAvailable(E target);

	public abstract PluginType getType();

	protected abstract String getTargetName(E target);

	public Action getAction(final E target) {
		return new AbstractAction("Open " + getTargetName(target) + " on " + getName(), getIcon()) {
			@Override
			public void actionPerformed(ActionEvent e) {
				SwingTools.openBrowser(getURL(target));
			}
		};
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		// Uses the same two fields as equals, which keeps the hashCode contract.
		result = prime * result + ((getType() == null) ? 0 : getType().hashCode());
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
		InfoPlugin other = (InfoPlugin) obj;
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		if (getType() != other.getType()) {
			return false;
		}
		return true;
	}

	public int getPriority() {
		return priority;
	}

	@Override
	public String toString() {
		return name;
	}

}
