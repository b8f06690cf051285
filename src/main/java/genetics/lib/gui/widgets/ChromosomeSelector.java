/*
 * Combo box listing a species' chromosomes behind a leading blank entry, with the selection mapped
 * back to a zero-based chromosome index.
 */
package genetics.lib.gui.widgets;

import genetics.lib.resources.genome.Species;

import java.awt.Dimension;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class ChromosomeSelector extends JComboBox<String>
{
	public ChromosomeSelector()
	{
		super();
		this.setMaximumSize(new Dimension(100, 50));
	}

	public void setSpecies(Species species)
	{
		String[] chromosomes = new String[species.getChromosomes() + 1];
		chromosomes[0] = "";
		for (int loop = 1; loop < chromosomes.length; loop++)
		{
			chromosomes[loop] = species.getChromosomeName(loop - 1);
		}
		this.setModel(new DefaultComboBoxModel<String>(chromosomes));
	}

	public int getSelectedChromosome()
	{
		// Shifts past the blank entry: index 2 gives chromosome 1, the blank gives -1, and no
		// selection (-1) gives -2.
		return this.getSelectedIndex() - 1;
	}
}
