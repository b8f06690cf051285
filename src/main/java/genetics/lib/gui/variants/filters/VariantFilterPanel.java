/*
 * Shows the filter header and list of a variant filter panel and keeps saved presets of filters in
 * the project. The header label shows the filter count and is updated by dataUpdated, which
 * VariantFiltersList calls back and which this panel passes on to its own listener. Choosing a
 * combo entry fires itemStateChanged, which loads clones of that preset into the list. The save
 * and delete actions change the project's presets and rebuild the combo. The blank first combo
 * entry stands for no preset.
 */
package genetics.lib.gui.variants.filters;

import genetics.apps.framework.data.internal.project.Project;
import genetics.apps.framework.data.internal.roi.RegionsOfInterestCollectionXML;
import genetics.apps.framework.interfaces.DataUpdatedListener;
import genetics.lib.data.variants.KnownVariants;
import genetics.lib.gui.Icons;
import genetics.lib.gui.SwingTools;
import genetics.lib.gui.widgets.IconButton;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.tools.variants.VariantFilter;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * VariantFilterPanel is a panel that contains variable number of @VisualVariantFilter.
 *
 */
@SuppressWarnings({ "serial" })
public class VariantFilterPanel extends JPanel implements DataUpdatedListener<VariantFiltersList>, ItemListener
{
	private final boolean advancedOptions;
	private final boolean experimentalOptions;
	private final boolean hasInteractome;
	
	// Lets the anonymous actions below pass the panel as dialog parent, since inside them "this"
	// is the action.
	private final JPanel me = this;
	
	private VariantFiltersList filterPanel;
	private IconButton hideButton;
	private final JLabel filterLabel = SwingTools.boldenJLabel("Filters");
	// Holds a blank entry first, then the project's saved preset names, as built by getPresets.
	final JComboBox<String> presets = new JComboBox<>();
	
	private final Project project;
	private final KnownVariants knownVariants;
	private final Chromosome chromosome;
	private final RegionsOfInterestCollectionXML roi;
	
	private DataUpdatedListener<VariantFiltersList> listener;
	private final VisualVariantFilter.FilterEnvironment environment;	
	
	private final AbstractAction deleteAction = new AbstractAction("Delete preset", Icons.getDeleteIcon())
	{
		@Override
		public void actionPerformed(ActionEvent arg0) 
		{
			String name = (String)presets.getSelectedItem();
			int option = JOptionPane.showConfirmDialog(me, "Are you sure you want do delete " + name + "?", "Preset deletion confirmation", JOptionPane.YES_NO_OPTION);
			if (option == JOptionPane.YES_OPTION)
			{
				// A confirmed blank entry removes nothing, but the combo is still rebuilt.
				if (!name.isEmpty())
					project.removeFilterPreset(name);
				updatePresetsList();
			}
		}	
	};
	
	private final AbstractAction saveAction = new AbstractAction("Save preset", Icons.getSaveIcon())
	{
		@Override
		public void actionPerformed(ActionEvent arg0) 
		{
			// The prompt starts with the selected preset name so that saving again over it takes
			// one confirmation; null means the dialog was cancelled.
			String name = JOptionPane.showInputDialog(me, "Enter variants preset name:", presets.getSelectedItem());
			if (name == null)
				return;
			
			if (name.isEmpty())
				JOptionPane.showMessageDialog(me, "A non empty name is required", "Preset saving error", JOptionPane.ERROR_MESSAGE);
			else
			{
				List<VariantFilter> existing = project.getFilterPreset(name);
				// A new or empty preset is written at once; an existing one needs YES, and NO or
				// CANCEL leave it untouched.
				if (existing == null || existing.isEmpty() ||
					JOptionPane.showConfirmDialog(me, "Do you want to overwrite the existing preset " + name + "?",
							                      "Preset override confirmation", JOptionPane.YES_NO_CANCEL_OPTION) ==  JOptionPane.YES_OPTION)
				{
					// Only filters of a valid type are stored, because getFilters skips the blank
					// row.
					project.addFilterPreset(name, filterPanel.getFilters());
					updatePresetsList();
					
					// The rebuilt model starts on the blank entry, so choosing the saved name
					// changes the selection and runs itemStateChanged, which loads clones of the
					// stored preset into the list.
					presets.setSelectedItem(name);
				}
			}
		}
	};
	
	final IconButton save = new IconButton(saveAction, "Save current filters as a new preset");
	final IconButton delete = new IconButton(deleteAction, "Delete currently selected filters preset");
	
	
	public VariantFilterPanel(Project project, KnownVariants knownVariants, Chromosome chromosome, RegionsOfInterestCollectionXML roi,
			                  VisualVariantFilter.FilterEnvironment environment, boolean advancedOptions, boolean experimentalOptions, boolean hasInteractome)
	{
		this.advancedOptions = advancedOptions;
		this.experimentalOptions = experimentalOptions;
		this.hasInteractome = hasInteractome;
		
		this.project = project;
		this.knownVariants = knownVariants;
		this.chromosome = chromosome;
		this.roi = roi;
		this.environment = environment;
				
		setupGUI();
	}
	
	
	// Toggles the filter list and gives the button the icon for the state it now shows.
	private void filterHideAction()
	{
		filterPanel.setVisible(!filterPanel.isVisible());
		if (filterPanel.isVisible())
			hideButton.setIcon(Icons.getDoubleDownIcon());
		else
			hideButton.setIcon(Icons.getDoubleUpIcon());
	}
	
	
	private void setupGUI()
	{
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		// The list reports back to this panel as its DataUpdatedListener, so every change in it
		// reaches dataUpdated.
		filterPanel = new VariantFiltersList(this, project, knownVariants, chromosome, roi, environment, 
				                             advancedOptions, experimentalOptions, hasInteractome);
		filterPanel.loadFilters();		
		filterPanel.setBorder(new TitledBorder(""));
				
		hideButton = new IconButton(new AbstractAction("", Icons.getDoubleDownIcon())
		{ @Override public void actionPerformed(ActionEvent arg0) { filterHideAction(); }}, "Hide/Show filter panel");
			
		presets.setMinimumSize(new Dimension(120, 50));
		presets.setPreferredSize(new Dimension(200, 25));
		presets.setMaximumSize(new Dimension(300, 50));
		
		save.setEnabled(!project.isReadOnly());
		delete.setEnabled(!project.isReadOnly());
	
		filterLabel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 50));
		JPanel filterHeaderLine = SwingTools.createLine(filterLabel, Box.createHorizontalGlue(), new JLabel("Presets: "), 
				                                        presets, save, delete, Box.createHorizontalStrut(10), hideButton, Box.createHorizontalStrut(10));
		filterHeaderLine.setMaximumSize(new Dimension(Integer.MAX_VALUE, 50));
		add(filterHeaderLine);
		
		add(filterPanel);
		
		// The actions start disabled; the calls that follow set the state of the combo and the
		// buttons from the presets and the filter count.
		saveAction.setEnabled(false);
		deleteAction.setEnabled(false);
		presets.setEnabled(false);
		
		updatePresetsList();
		
		// Sets the header label and save button from the filters just loaded, before any listener
		// has been set.
		dataUpdated(filterPanel);
		
		// A null event only sets the delete button; the listener is added after this, so building
		// the panel loads no preset.
		itemStateChanged(null);
		presets.addItemListener(this);	
	}
	
	
	private void updatePresetsList()
	{
		DefaultComboBoxModel<String> presetsModel = new DefaultComboBoxModel<>(getPresets());
		presets.setModel(presetsModel);
		// The combo is enabled only when it holds at least one saved name besides the blank entry.
		presets.setEnabled(presetsModel.getSize() > 1);
	}
	
	
	// Builds the combo entries: blank first, then each saved name shifted by one, so two saved
	// presets "a" and "b" give ["", "a", "b"].
	private String[] getPresets()
	{
		List<String> saved = project.getFilterPresets();
		String[] names = new String[saved.size() + 1];
		names[0] = "";
		for (int i = 1; i < names.length; i++)
			names[i] = saved.get(i - 1);
		
		return names;
	}
	
	
	public void setListener(DataUpdatedListener<VariantFiltersList> listener)
	{
		this.listener = listener;
	}
	
	
	@Override
	public void dataUpdated(VariantFiltersList source) 
	{
		String filtersName = "Filters";
		// The list always ends with a blank row for entering a new filter, so it is not counted:
		// sizes 1, 2 and 4 give "Filters", "1 filter" and "3 filters".
		int filterCount = source.getVisualFilters().size() - 1;
		if (filterCount == 1)
			filtersName = "1 filter";
		else if (filterCount > 1)
			filtersName = filterCount + " filters";
		filterLabel.setText(filtersName);
		
		if (listener != null)
			listener.dataUpdated(source);
		
		// Saving a preset needs at least one real filter and a writable project.
		save.setEnabled(filterCount > 0 && !project.isReadOnly());
	}
	
	
	public List<VariantFilter> getFilters()
	{
		return filterPanel.getFilters();
	}
	
	public VariantFiltersList getFilterPanel()
	{
		return filterPanel;
	}
	
	public void setActiveRoI(Set<String> activeRegions)
	{
		filterPanel.setActiveRoI(activeRegions);
	}


	@Override
	public void itemStateChanged(ItemEvent arg0) 
	{
		String name = (String)presets.getSelectedItem();
		if (arg0 != null) 
		{
			// The preset's filters are cloned, so edits in the list do not change the stored
			// preset.
			List<VariantFilter> newFilters = new ArrayList<>();
			for (VariantFilter filter : project.getFilterPreset(name))
				newFilters.add(filter.clone());
			filterPanel.setFilters(newFilters);
		}			
		
		// Delete is possible only for a named preset, not the blank entry, of a writable project.
		delete.setEnabled(!name.isEmpty() && !project.isReadOnly());
	}
}
