/*
 * Holds one plugin's settings behind getters only, with a default for every field: Unknown target,
 * empty strings, enabled, priority 50 and empty lists. Any field left unset by whatever fills this
 * object keeps that default.
 */
package genetics.lib.gui.variants.plugins.json;

import genetics.lib.gui.variants.plugins.PluginType;

import java.util.ArrayList;
import java.util.List;

public class PluginJSON
{
	private PluginType target = PluginType.Unknown;
	private String name = "";
	private String url = "";
	private String icon = "";
	private boolean enabled = true;
	private int priority = 50;
	private List<String> parameters = new ArrayList<String>();
	private List<String> species = new ArrayList<String>();
	private List<String> genes = new ArrayList<String>();

	public PluginType getTarget()
	{
		return target;
	}

	public String getName()
	{
		return name;
	}

	public String getUrl()
	{
		return url;
	}

	public String getIcon()
	{
		return icon;
	}

	/**
	 * Returns the stored list itself rather than a copy, so a caller that adds to it changes this
	 * object; the same holds for species and genes.
	 */
	public List<String> getParameters()
	{
		return parameters;
	}

	public List<String> getSpecies()
	{
		return species;
	}

	public List<String> getGenes()
	{
		return genes;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public int getPriority()
	{
		return priority;
	}
}
