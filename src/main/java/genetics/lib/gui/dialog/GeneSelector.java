/*
 * Lets the user pick several genes. A chromosome combo box and a search field both feed a
 * multi-selection gene list, and Ok hands the dialog to a listener, which reads the choice through
 * getSelectedGenes. Changing the chromosome reloads the list for that chromosome, and each edit of
 * the search text applies the whole text again as the filter. Cancel and window closing go through
 * the inherited escape action, which closes without notifying the listener. closeDialog resets the
 * setup flag, so the next showDialog builds new widgets and drops earlier selections.
 */
package genetics.lib.gui.dialog;

import genetics.lib.data.genes.Gene;
import genetics.lib.data.interfaces.ChangeListener;
import genetics.lib.gui.SwingTools;
import genetics.lib.gui.widgets.ChromosomeSelector;
import genetics.lib.gui.widgets.GeneSelectionList;
import genetics.lib.resources.geneinfo.GenesFactory;
import genetics.lib.resources.genome.Species;
import genetics.lib.tools.Utils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A dialog allowing to select  gene
 */

public class GeneSelector extends AbstractNonModalDialog implements ItemListener, DocumentListener{

	private GeneSelectionList list;
	private ChromosomeSelector chromosomeSelector;
	private JTextField search;
	
	private ChangeListener<GeneSelector> listener;
	
	/**
	 * Holds the outer dialog for use inside the anonymous action, where this refers to the action.
	 */
	private GeneSelector me = this;
	
	private final GenesFactory.Genesource geneSource;
	private final String geneFile;
	
	private AbstractAction ok = new AbstractAction("Ok"){

		@Override
		public void actionPerformed(ActionEvent event) {
			// The dialog is closed before the listener runs; the list field still holds the
			// widget, so getSelectedGenes still works inside the callback.
			closeDialog();
			listener.changed(me);
		}
	};

	public GeneSelector(JFrame root, ChangeListener<GeneSelector> listener, GenesFactory.Genesource geneSource, String geneFile) {
		super(root, "Gene selector", AbstractNonModalDialog.FRAMEWORK);
		this.listener = listener;
		this.geneSource = geneSource;
		this.geneFile = geneFile;
	}

	@Override
	protected Dimension getDialogSize() {
		return null;
	}

	@Override
	protected void die() {		
	}

	@Override
	protected JPanel content() {
		JPanel content = new JPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		
		chromosomeSelector = new ChromosomeSelector();
		// The chromosome choices start from the default species.
		chromosomeSelector.setSpecies(Species.getDefaultSpecies());
		chromosomeSelector.addItemListener(this);
		
		content.add( SwingTools.createLeftAlignedLine( new JLabel("Chromosome"), chromosomeSelector));

		search = new JTextField();
		// The height is capped at 50 so the vertical box layout does not stretch the field, while
		// the width stays unbounded.
		search.setMaximumSize(new Dimension(Integer.MAX_VALUE, 50));
		search.getDocument().addDocumentListener(this);
		content.add(search);
		
		list = new GeneSelectionList(geneSource, geneFile);
		list.setGeneSelectionMode( GeneSelectionList.SelectionMode.MULTI_SELECTION);
		
		JScrollPane listScroller = new JScrollPane(list);
		content.add(listScroller);

		content.add(SwingTools.createRightAlignedLine(new JButton(ok), new JButton(escape)));
		return content;
	}

	@Override
	protected void setupData() {
		
	}

	@Override
	public void itemStateChanged(ItemEvent event) {
		try {
			// Combo boxes fire item events for both deselection and selection, so one change may
			// reload the list twice; read failures are only logged.
			list.setChromosome((String) chromosomeSelector.getSelectedItem());
		} catch (IOException e) {
			Utils.logException(e);
		}
	}

	@Override
	public void changedUpdate(DocumentEvent event) {
		// All three document events apply the full current text, so typing, deleting and attribute
		// changes all keep the filter in step.
		list.setFilter(search.getText());
	}

	@Override
	public void insertUpdate(DocumentEvent event) {
		list.setFilter(search.getText());
	}

	@Override
	public void removeUpdate(DocumentEvent event) {
		list.setFilter(search.getText());
	}

	public List<Gene> getSelectedGenes(){
		return list.getSelectedGenes();
	}
	
}
