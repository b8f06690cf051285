/*
 * Combo box of one species' genome versions, with the species' default version selected on
 * setSpecies. getSelectedAssembly and setSelectedVersion use the stored species, which is null
 * until setSpecies has been called.
 */
package genetics.lib.gui.widgets;

import genetics.lib.resources.genome.GenomeAssembly;
import genetics.lib.resources.genome.GenomeVersion;
import genetics.lib.resources.genome.Species;

import java.awt.Dimension;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class ReferenceVersionSelector extends JComboBox<GenomeVersion>
{
	private Species species;

	public ReferenceVersionSelector()
	{
		super();
		setMaximumSize(new Dimension(100, 50));
	}

	/** Updates the combo box with the versions of the given species and selects its default version.
	 * @param species */
	public void setSpecies(Species species)
	{
		this.species = species;
		setModel(new DefaultComboBoxModel<GenomeVersion>(species.getVersions()));
		setSelectedItem(species.getDefaultVersion());
	}

	public int getSelectedVersionID()
	{
		// Needs a current selection, because the selected item is cast and dereferenced.
		return ((GenomeVersion) getSelectedItem()).getID();
	}

	public GenomeVersion getSelectedVersion()
	{
		return (GenomeVersion) getSelectedItem();
	}

	public GenomeAssembly getSelectedAssembly()
	{
		return new GenomeAssembly(species, getSelectedVersion().getID());
	}

	public void setSelectedVersion(int version)
	{
		// Finds the version by ID within the stored species and selects it.
		setSelectedItem(species.getVersionByID(version));
	}
}
