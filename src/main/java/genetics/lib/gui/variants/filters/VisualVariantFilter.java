/*
 * A Swing row panel that edits one VariantFilter. A selector combo picks the filter type from
 * those that VariantFilter.isFilterAvailable allows for the environment and option flags.
 * Depending on the type, the row shows a logical or numerical comparison combo, a text field, a
 * fixed-choice combo, a file button, an annotation browser button and an interactome checkbox.
 * Edits are written into the shared VariantFilter, and the VariantFilterChangeListener is then
 * told through filterChanged. Selector indices map back to FilterType through realVariantType, so
 * setupVariableNames must run before the selector is built. Text edits are debounced on a
 * background thread and applied on the event thread.
 */
package genetics.lib.gui.variants.filters;

import genetics.apps.framework.data.internal.roi.RegionsOfInterestCollectionXML;
import genetics.apps.framework.gui.tools.phenotypes.AnnotationBrowser;
import genetics.lib.data.genes.Gene;
import genetics.lib.data.interfaces.ChangeListener;
import genetics.lib.data.variants.KnownVariants;
import genetics.lib.gui.FileEndingFilter;
import genetics.lib.gui.Icons;
import genetics.lib.gui.widgets.IconButton;
import genetics.lib.gui.widgets.TooltipButton;
import genetics.lib.resources.annnotations.GeneAnnotation;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.GenomeAssembly;
import genetics.lib.resources.genome.species.UnknownSpecies;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.Config;
import genetics.lib.tools.variants.VariantFilter;
import genetics.lib.tools.variants.VariantFilter.Equality;
import genetics.lib.tools.variants.VariantFilter.FilterComparisonType;
import genetics.lib.tools.variants.VariantFilter.FilterType;
import genetics.lib.tools.variants.VariantTools.ConsequenceType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class VisualVariantFilter extends JPanel implements ItemListener, DocumentListener, ChangeListener<AnnotationBrowser>, ActionListener {

	/**
	 * Passed to VariantFilter.isFilterAvailable, together with the two option flags, to decide
	 * which filter types appear in the selector.
	 */
	public enum FilterEnvironment {
		FrameworkList,
		Viewer,
		Comparator,
	}

	private final boolean advancedOptions;
	private final boolean experimentalOptions;
	private final boolean hasInteractionData;
	/**
	 * Parallel to realVariantType: the name at position i in the selector belongs to the type
	 * realVariantType.get(i).
	 */
	private String[] variableNames;
	private VariantFilter filter;

	private JComboBox<String> variableSelector;
	/**
	 * Set true by updateComponentsVisibility when the selected type name is non-empty, and false
	 * otherwise.
	 */
	private boolean valid = false;
	private VariantFilterChangeListener listener;
	private JTextField valueField;
	private TooltipButton help = new TooltipButton(null);
	private JComboBox<String> numericalCondition;
	private JComboBox<String> logicalCondition;
	private JComboBox<String> conditionCombo;
	/**
	 * Holds this panel for the anonymous actions and runnables, where a plain this would be the
	 * inner object.
	 */
	private VisualVariantFilter me = this;
	private final GenomeAssembly assembly;
	private JCheckBox interactomeUsage = new JCheckBox("Check interactions");

	private FilterEnvironment environment = FilterEnvironment.FrameworkList;
	private Map<Integer, FilterType> realVariantType;
	private IconButton removeFilter;
	private Component spacer;
	private JButton fileChooser;

	/**
	 * Opens the chooser at the filter's current value, or at "." when the value is empty. On
	 * approval, the button shows the file name and the filter stores the absolute path. The
	 * listener is notified even when the dialog is cancelled.
	 */
	private AbstractAction fileAction = new AbstractAction() {

		@Override
		public void actionPerformed(ActionEvent event) {
			String startLocation = filter.getValue();
			if (startLocation.isEmpty()) {
				startLocation = ".";
			}
			JFileChooser fc = new JFileChooser(new File(startLocation));
			fc.setFileFilter(new FileEndingFilter(".var", ".vcf", "vcf.gz", "vcf.bz2", "vcf.tar.gz", ".bed"));

			int returnVal = fc.showOpenDialog(me);
			File file = null;
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				file = fc.getSelectedFile();
				fileChooser.setText(file.getName());
				filter.setValue(file.getAbsolutePath());
			}
			listener.filterChanged(me);
		}

	};

	/**
	 * Opens an AnnotationBrowser that reports back to this panel through changed(). The phenotype
	 * provider is passed only for the Phenotype type, and the boolean flag is true only for
	 * Tissue.
	 */
	private IconButton buttonAdder = new IconButton(new AbstractAction("", Icons.getAdd()) {

		@Override
		public void actionPerformed(ActionEvent event) {
			AnnotationBrowser browser = new AnnotationBrowser(SwingUtilities.getWindowAncestor(me), me, getType() == FilterType.Phenotype ? Config.PHENOTYPE_PROVIDER : null,
					getType() == FilterType.Tissue, assembly);
			browser.showDialog();

		}
	}, "");

	/**
	 * Selecting index 0 is the "no filter" state for setCorrectChoiceBox, which then hides the
	 * remove icon; the item listener reacts as for any other selection.
	 */
	private Action remove = new AbstractAction("Remove filter", Icons.getDeleteIcon()) {

		@Override
		public void actionPerformed(ActionEvent event) {
			variableSelector.setSelectedIndex(0);
		}
	};

	private String getTooltip(FilterType type) {
		return type.getDescription();
	}

	private String getVariableName(FilterType type) {
		return type.getName();
	}

	/**
	 * Returns the selector position of a type by counting the available types that come before it
	 * in FilterType.values(). Example: with values A (available), B (unavailable), C (available),
	 * C gives 1. A type that is not found gives 0.
	 */
	private int getIndexByType(FilterType type) {
		int index = 0;
		for (int i = 0; i < FilterType.values().length; i++) {
			FilterType temp = FilterType.values()[i];
			if (type == temp) {
				return index;
			}
			if (VariantFilter.isFilterAvailable(temp, environment, advancedOptions, experimentalOptions)) {
				index++;
			}
		}
		return 0;
	}

	/**
	 * Runs two passes over the same availability test: the first sizes the array, the second fills
	 * the names and the index-to-type map, so both stay aligned.
	 */
	private void setupVariableNames() {
		int total = 0;
		for (FilterType filter : FilterType.values()) {
			if (VariantFilter.isFilterAvailable(filter, environment, advancedOptions, experimentalOptions)) {
				total++;
			}
		}

		realVariantType = new HashMap<Integer, FilterType>();

		variableNames = new String[total];
		int index = 0;
		for (FilterType filter : FilterType.values()) {
			if (VariantFilter.isFilterAvailable(filter, environment, advancedOptions, experimentalOptions)) {
				realVariantType.put(index, filter);
				variableNames[index++] = getVariableName(filter);
			}
		}

	}

	/**
	 * Builds a fresh VariantFilter from the regions, known variants and chromosome. The assembly
	 * is taken from the chromosome, or left null for the main constructor to replace with the
	 * default.
	 */
	public VisualVariantFilter(VariantFilterChangeListener selector, RegionsOfInterestCollectionXML roi,
			KnownVariants knownVariants, Chromosome chromosome, FilterEnvironment environment, boolean advancedOptions,
			boolean experimentalOptions,
			boolean hasInteractionData) {
		this(selector, new VariantFilter(roi, knownVariants, chromosome), chromosome == null ? null : chromosome.getGenomeAssembly(), environment, advancedOptions,
				experimentalOptions,
				hasInteractionData);
	}

	/**
	 * Order matters here. The type maps must exist before the selector, and the selector must
	 * exist before getNumericalConditions, because that reads getType(). The selector's item
	 * listener is attached only after the initial selection, so building the panel does not fire a
	 * type change.
	 */
	public VisualVariantFilter(VariantFilterChangeListener selector, VariantFilter filter, GenomeAssembly assembly, FilterEnvironment environment, boolean advancedOptions,
			boolean experimentalOptions, boolean hasInteractionData) {
		this.advancedOptions = advancedOptions;
		this.experimentalOptions = experimentalOptions;
		this.hasInteractionData = hasInteractionData;
		this.environment = environment;
		// A missing assembly, or one of unknown species, falls back to the default genome, so the
		// annotation browser always gets an assembly.
		if (assembly == null || assembly.getSpecies() instanceof UnknownSpecies) {
			assembly = GenomeAssembly.getDefaultGenome();
		}
		this.assembly = assembly;

		setupVariableNames();

		listener = selector;
		this.filter = filter;
		interactomeUsage.setHorizontalTextPosition(SwingConstants.LEFT);
		interactomeUsage.addActionListener(this);
		interactomeUsage.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		interactomeUsage.setToolTipText("Also consider neighbouring genes on the interactome");
		variableSelector = new JComboBox<>(variableNames);
		// Guards the initial selection, since getIndexByType counts only available types.
		if (getIndexByType(filter.getType()) < variableNames.length) {
			variableSelector.setSelectedIndex(getIndexByType(filter.getType()));
		}
		variableSelector.addItemListener(this);
		variableSelector.setMaximumSize(new Dimension(100, 50));
		variableSelector.setMinimumSize(variableSelector.getPreferredSize());

		valueField = new JTextField(1);
		valueField.setText(filter.getValue());
		valueField.setVisible(false);

		numericalCondition = new JComboBox<>(getNumericalConditions());
		numericalCondition.setVisible(false);
		numericalCondition.addItemListener(this);
		numericalCondition.setMaximumSize(new Dimension(140, 25));
		numericalCondition.setPreferredSize(numericalCondition.getMaximumSize());

		fileChooser = new JButton(fileAction);
		fileChooser.setText("Select file");
		// For a File filter that already has a path, the button label shows the stored path
		// instead of "Select file".
		if (filter.getType() == FilterType.File && !filter.getValue().isEmpty()) {
			fileChooser.setText(filter.getValue());
		}
		fileChooser.setVisible(false);
		fileChooser.setMaximumSize(new Dimension(Integer.MAX_VALUE, 50));

		logicalCondition = new JComboBox<>(
				new String[]{Equality.EQUALS.getLogicalName(), Equality.NOT_EQUALS.getLogicalName()});
		logicalCondition.setVisible(false);
		logicalCondition.addItemListener(this);
		logicalCondition.setMaximumSize(numericalCondition.getMaximumSize());
		logicalCondition.setPreferredSize(numericalCondition.getMaximumSize());

		valueField.getDocument().addDocumentListener(this);

		conditionCombo = new JComboBox<>();
		conditionCombo.setVisible(false);
		conditionCombo.addItemListener(this);

		buttonAdder.setVisible(false);

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		removeFilter = new IconButton(remove, "Remove filter");
		add(removeFilter);
		add(variableSelector);
		add(logicalCondition);
		add(numericalCondition);
		add(valueField);
		add(conditionCombo);
		add(fileChooser);
		add(buttonAdder);
		// Without interaction data the checkbox is never added, and the filter is forced to zero
		// interaction steps.
		if (hasInteractionData) {
			add(interactomeUsage);
		}
		else {
			filter.setInteractionSteps(0);
		}
		spacer = Box.createHorizontalGlue();
		add(spacer);
		help.setVisible(false);

		setMaximumSize(new Dimension(Integer.MAX_VALUE, 50));
		updateComponentsVisibility(variableNames[variableSelector.getSelectedIndex()]);
		// Clamps the stored comparison id to each combo's size. Example: id 2 selects logical
		// index min(2, 1) = 1 and numerical index 2.
		int newLogicalCondition = Math.min(filter.getComparison().id, logicalCondition.getItemCount() - 1);
		logicalCondition.setSelectedIndex(newLogicalCondition);
		int numericalCond = Math.min(filter.getComparison().id, numericalCondition.getItemCount() - 1);
		numericalCondition.setSelectedIndex(numericalCond);

	}

	/**
	 * The position of each entry is the index later passed to Equality.getNumerical. Tissue offers
	 * six entries, while the consequence and plain numerical lists offer four.
	 */
	private String[] getNumericalConditions() {
		if (getType().getComparisonType() == FilterComparisonType.Consequence) {
			return new String[]{Equality.EQUALS.getConsequenceName(), Equality.BIGGER.getConsequenceName(), Equality.SMALLER.getConsequenceName(),
					Equality.NOT_EQUALS.getConsequenceName()};
		}
		else if (getType() == FilterType.Tissue) {
			return new String[]{Equality.EQUALS.getTissueName(), Equality.BIGGER.getTissueName(), Equality.SMALLER.getTissueName(),
					Equality.NOT_EQUALS.getTissueName(), Equality.FIVE.getTissueName(), Equality.SIX.getTissueName()};
		}
		else {
			return new String[]{Equality.EQUALS.getNumericalName(), Equality.BIGGER.getNumericalName(), Equality.SMALLER.getNumericalName(),
					Equality.NOT_EQUALS.getNumericalName()};
		}
	}

	/**
	 * Reports only whether a named type is selected; isValidFilter asks the VariantFilter whether
	 * its value is acceptable.
	 */
	public boolean isNotEmptyFilter() {
		return valid;
	}

	public boolean isValidFilter() {
		return filter.isValid();
	}

	/**
	 * Resets the file button label once the row shows a text or choice input instead of a file.
	 */
	private void setCorrectInput() {
		if (valueField.isVisible() || conditionCombo.isVisible()) {
			fileChooser.setText("Select file");
		}
	}

	/**
	 * Index 0 counts as no filter. The trailing glue is shown when there is no filter or for RoI,
	 * to pad the row.
	 */
	private void setCorrectChoiceBox() {
		boolean isFilter = variableSelector.getSelectedIndex() != 0;
		removeFilter.hideIcon(!isFilter);
		spacer.setVisible(!isFilter || getType() == FilterType.RoI);
	}

	/**
	 * Picks the inputs for the selected type. Numerical types get the comparison combo, plus
	 * either the text field (when VariantFilter.getConditions is empty) or the fixed-choice combo.
	 * Other types may get the logical combo and the text field. The final visibility of the adder,
	 * file button and checkbox comes from the filter itself.
	 */
	private void updateComponentsVisibility(String item) {
		if (!item.isEmpty()) {
			valid = true;
			valueField.setToolTipText(getTooltip(getType()));
			if (getFilter().usesNumericalConditions()) {
				showNumericalConditions();

				String[] conditions = VariantFilter.getConditions(getType());
				if (conditions.length == 0) {
					valueField.setVisible(true);
					conditionCombo.setVisible(false);
				}
				else {

					ComboBoxModel<String> model = new DefaultComboBoxModel<>(conditions);
					conditionCombo.setModel(model);
					// Restores the stored value as the combo selection. Consequence values are
					// codes, mapped through ConsequenceType.getConsequence to an ordinal. Other
					// types use the number directly as an index when it is in range. A value that
					// is not an integer leaves the default selection.
					try {
						int value = Integer.parseInt(filter.getValue());
						if (filter.getType() == FilterType.Consequence) {
							ConsequenceType type = ConsequenceType.getConsequence(value);
							conditionCombo.setSelectedIndex(type.ordinal());
						}
						else if (value >= 0 && value < conditions.length) {
							conditionCombo.setSelectedIndex(value);
						}
					}
					catch (Exception e) {
						//Parse intValue failed, just ignore it.
					}
					valueField.setVisible(false);
					conditionCombo.setVisible(true);
				}

				logicalCondition.setVisible(false);

				fileChooser.setVisible(false);
				// Writes the combo or text value straight back into the filter, so it matches what
				// is shown.
				updateFilterValues();
			}
			else {
				// A logical equals/not-equals combo is shown for these seven types, but the
				// free-text field only for the five text types; File and RoI use the file button
				// or other inputs instead.
				if (getType() == FilterType.File || getType() == FilterType.RoI || getType() == FilterType.Phenotype
						|| getType() == FilterType.GeneFunction || getType() == FilterType.GeneNames
						|| getType() == FilterType.Id || getType() == FilterType.Name) {
					logicalCondition.setVisible(true);
				}
				numericalCondition.setVisible(false);
				valueField.setVisible(getType() == FilterType.Phenotype || getType() == FilterType.GeneFunction
						|| getType() == FilterType.GeneNames || getType() == FilterType.Id
						|| getType() == FilterType.Name);
				conditionCombo.setVisible(false);
			}
			buttonAdder.setVisible(getFilter().showAnnotationAdderButton());
			fileChooser.setVisible(getFilter().showFileChooser());
			help.setToolTipText(getFilter().getType().getDescription());
			help.setVisible(true);

			interactomeUsage.setVisible(getFilter().canUseInteractome());
			// The checkbox mirrors the filter: any positive number of steps shows it as checked.
			interactomeUsage.setSelected(filter.getInteractionSteps() > 0);
		}
		else {
			valid = false;
			logicalCondition.setVisible(false);
			numericalCondition.setVisible(false);
			valueField.setVisible(false);
			conditionCombo.setVisible(false);
			fileChooser.setVisible(false);
			help.setVisible(false);

			interactomeUsage.setVisible(false);
		}
		setCorrectChoiceBox();
		setCorrectInput();
	}

	/**
	 * The listener is detached while the model is swapped, so the selection change caused by the
	 * new model does not overwrite the filter's comparison.
	 */
	private void showNumericalConditions() {
		numericalCondition.removeItemListener(this);
		numericalCondition.setModel(new DefaultComboBoxModel<>(getNumericalConditions()));
		numericalCondition.addItemListener(this);
		numericalCondition.setVisible(true);
	}

	/**
	 * Handles only SELECTED events. The isVisible checks ignore comparison combos that are hidden
	 * for the current type.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			if (e.getSource() == numericalCondition && numericalCondition.isVisible()) {
				filter.setComparison(Equality.getNumerical(numericalCondition.getSelectedIndex()));
			}
			else if (e.getSource() == variableSelector) {
				String item = (String) variableSelector.getSelectedItem();
				// The filter must take the new type first, because updateComponentsVisibility asks
				// the filter which inputs to show.
				filter.setType(getType());
				updateComponentsVisibility(item);

				// Reapplies the comparison to the newly visible combos. setComparison notifies the
				// listener itself, so this branch returns early instead of notifying twice.
				setComparison(filter.getComparison().id);
				return;
			}
			else if (e.getSource() == conditionCombo) {
				updateFilterValues();
			}
			else if (e.getSource() == logicalCondition && logicalCondition.isVisible()) {
				filter.setComparison(Equality.getLogical(logicalCondition.getSelectedIndex()));
			}
			listener.filterChanged(this);
		}
	}

	public void setGene(Gene gene) {
		filter.setGene(gene);
	}

	public VariantFilter getFilter() {
		return filter;
	}

	public boolean isValidVariant(VariantGensearch var, Chromosome chromosome) {
		return filter.isVariantValid(var, chromosome);
	}

	/**
	 * The choice combo stores its selected index as an integer. Free text is stored as is, and the
	 * field turns red whenever the filter rejects it.
	 */
	private void updateFilterValues() {
		if (conditionCombo.isVisible()) {
			filter.setInteger(conditionCombo.getSelectedIndex());
		}
		else {
			filter.setValue(valueField.getText());
			if (filter.isValid()) {
				valueField.setBackground(UIManager.getColor("TextField.background"));
			}
			else {
				valueField.setBackground(Color.red);
			}
		}
	}

	/**
	 * Reads the value from what is shown. Consequence indices are converted back to their code via
	 * ConsequenceType.values()[index].type, reversing the mapping done in
	 * updateComponentsVisibility. Other choices return the index, and File returns the stored
	 * path.
	 */
	public String getValue() {
		if (conditionCombo.isVisible()) {
			if (getType() == FilterType.Consequence) {
				return "" + ConsequenceType.values()[conditionCombo.getSelectedIndex()].type;
			}
			else {
				return "" + conditionCombo.getSelectedIndex();
			}
		}
		else if (getType() == FilterType.File) {
			return filter.getValue();
		}
		return valueField.getText();
	}

	/**
	 * Clamps the id as the constructor does and changes only visible combos whose selection
	 * differs. Such a change also goes through itemStateChanged. The listener is notified whenever
	 * one is set.
	 */
	public void setComparison(int comparison) {
		boolean update = false;
		int newLogicalCondition = Math.min(comparison, logicalCondition.getItemCount() - 1);
		if (logicalCondition.getSelectedIndex() != newLogicalCondition && logicalCondition.isVisible()) {
			logicalCondition.setSelectedIndex(newLogicalCondition);
			update = true;
		}
		int numericalCond = Math.min(comparison, numericalCondition.getItemCount() - 1);
		if (numericalCondition.getSelectedIndex() != numericalCond && numericalCondition.isVisible()) {
			numericalCondition.setSelectedIndex(numericalCond);
			update = true;
		}
		if (listener != null) {
			listener.filterChanged(this);
		}
	}

	/**
	 * Follows whichever comparison combo is visible; the numerical one is used when the logical
	 * one is hidden.
	 */
	public Equality getComparison() {
		if (logicalCondition.isVisible()) {
			return Equality.getLogical(logicalCondition.getSelectedIndex());
		}
		else {
			return Equality.getNumerical(numericalCondition.getSelectedIndex());
		}
	}

	/**
	 * Takes a selector position, not a FilterType ordinal; the two differ when some types are
	 * unavailable.
	 */
	public void setType(int type) {
		variableSelector.setSelectedIndex(type);
	}

	/**
	 * Maps the selector position through realVariantType built by setupVariableNames.
	 */
	public FilterType getType() {
		return realVariantType.get(variableSelector.getSelectedIndex());
	}

	public boolean isAffectedByOthers() {
		return false;
	}

	public boolean isValidType() {
		return getType() != FilterType.Invalid;
	}

	/**
	 * The pending debounce thread, if any; it is replaced on every text change.
	 */
	private Thread textUpdaterThread = null;

	/**
	 * Each edit interrupts the pending thread and starts a new one that waits 300 ms. An
	 * interrupted thread returns without updating, so only the last edit in a burst is applied.
	 * Example: three keys 100 ms apart give one update about 300 ms after the last key. The update
	 * runs on the event thread via invokeLater.
	 */
	private void textInputUpdated() {
		if (textUpdaterThread != null) {
			textUpdaterThread.interrupt();
		}
		textUpdaterThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(300);
				}
				catch (InterruptedException e) {
					return;
				}
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						updateFilterValues();
						if (listener != null) {
							listener.filterChanged(me);
						}
					}
				});
			}
		}, "Filter updater");
		textUpdaterThread.start();
	}

	/**
	 * After this, the debounced text update and setComparison skip notification.
	 */
	public void removeUpdateListener() {
		listener = null;
	}

	@Override
	public void changedUpdate(DocumentEvent event) {
		textInputUpdated();
	}

	@Override
	public void insertUpdate(DocumentEvent event) {
		textInputUpdated();
	}

	@Override
	public void removeUpdate(DocumentEvent event) {
		textInputUpdated();
	}

	/**
	 * Fired by the interactome checkbox: checked means one interaction step, unchecked means none.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		filter.setInteractionSteps(interactomeUsage.isSelected() ? 1 : 0);
		listener.filterChanged(me);
	}

	/**
	 * Called by the AnnotationBrowser opened from the adder button with the chosen annotations.
	 */
	@Override
	public void changed(AnnotationBrowser obj) {
		updateFilterField(valueField, obj);
	}

	/**
	 * Appends each selected annotation to the existing text, separated by spaces. The ID is used
	 * when present; otherwise the name is used, quoted if it contains a space. Example: "A" plus
	 * an annotation with an empty ID named "big toe" becomes A "big toe". Setting the text fires
	 * the document listener, which starts the debounced update.
	 */
	public static void updateFilterField(JTextField valueField, AnnotationBrowser obj) {
		String text = valueField.getText();
		for (GeneAnnotation phenotype : obj.getSelected()) {
			if (!text.isEmpty()) {
				text += " ";
			}
			if (phenotype.getID().isEmpty()) {
				if (phenotype.getName().contains(" ")) {
					text += "\"" + phenotype.getName() + "\"";
				}
				else {
					text += phenotype.getName();
				}
			}
			else {
				text += phenotype.getID();
			}
		}
		valueField.setText(text);
	}

	public void setActiveRoI(Set<String> activeRegions) {
		filter.setActiveRoI(activeRegions);
	}

	public int getInteractionSteps() {
		return filter.getInteractionSteps();
	}

	@Override
	public String toString() {
		return filter.toString();
	}

}
