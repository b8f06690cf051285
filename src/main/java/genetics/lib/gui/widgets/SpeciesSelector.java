/*
 * Combo box of the species a gene source supports, or of all species when the source is null, with
 * Species.OTHER appended when asked. The first entry is preselected, and the box is disabled when
 * there is at most one choice.
 */
package genetics.lib.gui.widgets;

import genetics.lib.resources.geneinfo.GenesFactory;
import genetics.lib.resources.genome.Species;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class SpeciesSelector extends JComboBox<Species>
{
	public SpeciesSelector(GenesFactory.Genesource geneSource)
	{
		this(geneSource, false);
	}

	public SpeciesSelector(GenesFactory.Genesource geneSource, boolean unknownSpecies)
	{
		List<Species> species = new ArrayList<Species>();

		if (geneSource != null)
		{
			species.addAll(GenesFactory.getSupportedSpecies(geneSource));
		}
		else
		{
			species.addAll(Species.getAllSpecies());
		}
		if (unknownSpecies)
		{
			species.add(Species.OTHER);
		}

		setModel(new DefaultComboBoxModel<Species>(species.toArray(new Species[0])));
		// Needs at least one species: on an empty model JComboBox rejects index 0 with an
		// IllegalArgumentException.
		setSelectedIndex(0);

		if (species.size() <= 1)
		{
			setEnabled(false);
		}
	}

	public Species getSelectedSpecies()
	{
		return (Species) getSelectedItem();
	}

	public void setSelectedSpecies(Species species)
	{
		setSelectedItem(species);
	}

	public boolean containsSpecies(Species species)
	{
		for (int loop = 0; loop < getModel().getSize(); loop++)
		{
			// Compares each model entry in order with equals and stops at the first match.
			if (getModel().getElementAt(loop).equals(species))
			{
				return true;
			}
		}
		return false;
	}
}
