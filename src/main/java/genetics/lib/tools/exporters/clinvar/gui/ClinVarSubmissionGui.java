/*
 * Builds the Swing dialog in which the user picks variants, phenotypes and a collection method
 * before sending them to ClinVar. Variants handed in through setVariants or setVariantsStored are
 * wrapped as ClinVarVariant rows in a list shared with the table model, and content() then
 * assembles the form, guesses the assembly and wires the listeners. Table, text and selector
 * changes funnel into updateUIRestrictions, which enables the Send button only when the form is
 * complete. Send validates the phenotype terms, asks for confirmation, hands everything to
 * ClinVarExporter and shows the returned log.
 */
package genetics.lib.tools.exporters.clinvar.gui;

import genetics.apps.framework.gui.tools.phenotypes.AnnotationBrowser;
import genetics.lib.data.interfaces.ChangeListener;
import genetics.lib.data.variants.VariantStored;
import genetics.lib.gui.Icons;
import genetics.lib.gui.SwingTools;
import genetics.lib.gui.dialog.AbstractDialog;
import genetics.lib.gui.tables.PopupProvider;
import genetics.lib.gui.tables.TableModel;
import genetics.lib.resources.annnotations.GeneAnnotation;
import genetics.lib.resources.annnotations.id.AnnotationID;
import genetics.lib.resources.annnotations.id.AnnotationIDFactory;
import genetics.lib.resources.annnotations.id.phenotypes.PhenotypeIDHPO;
import genetics.lib.resources.genome.GenomeAssembly;
import genetics.lib.resources.phenotypes.PhenotypeProviderFactory;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.Colors;
import genetics.lib.tools.exporters.clinvar.ClinVarExporter;
import genetics.lib.tools.exporters.clinvar.data.ClinVarInfo;
import genetics.lib.tools.exporters.clinvar.data.ClinVarVariant;
import genetics.lib.tools.exporters.clinvar.data.ClinvarSubmissionInfo;
import genetics.lib.tools.exporters.clinvar.enums.ClinVarPhenotypeOptions;
import genetics.lib.tools.exporters.clinvar.enums.CollectionMethod;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class ClinVarSubmissionGui extends AbstractDialog implements ChangeListener<AnnotationBrowser>, TableModelListener, DocumentListener, ItemListener {

	private ClinVarSubmissionModel model = new ClinVarSubmissionModel();
	/**
	 * Must be filled before content() runs; the model receives this same list, and the assembly
	 * guess is computed once from it.
	 */
	private final List<ClinVarVariant> variants = new ArrayList<ClinVarVariant>();
	private final JComboBox<CollectionMethod> collection = new JComboBox<CollectionMethod>(CollectionMethod.values());
	private final JTextField date = new JTextField();
	private final JTextField assembly = new JTextField();
	private final JTextField phenotypes = new JTextField();
	/**
	 * Lets the anonymous add-phenotype action register the dialog as the browser's change
	 * listener, since inside that action this would be the action itself.
	 */
	private ClinVarSubmissionGui me = this;
	private final JPanel content = new JPanel();
	private final ClinVarInfo info;
	private JTable table;
	private JComboBox<ClinVarPhenotypeOptions> phenotypeSelector = new JComboBox<ClinVarPhenotypeOptions>(ClinVarPhenotypeOptions.values());
	private AbstractAction send = new AbstractAction("Send") {

		@Override
		public void actionPerformed(ActionEvent e) {

			// Splits on single spaces, so a blank field or doubled spaces yield empty tokens; any
			// token lacking the HP: prefix counts as invalid, e.g. "HP:0001250 seizure" flags
			// "seizure".
			List<String> phenos = new ArrayList<String>(Arrays.asList(phenotypes.getText().trim().split(" ")));
			List<String> errorPhenos = new ArrayList<String>();
			for (String pheno : phenos) {
				if (!pheno.startsWith("HP:")) {
					errorPhenos.add(pheno);
				}
			}
			// A preset option replaces the typed terms with its own name, so invalid manual tokens
			// are ignored in that case; only Manual mode can abort with the error list.
			if (phenotypeSelector.getSelectedItem() != ClinVarPhenotypeOptions.Manual) {
				phenos.clear();
				phenos.add(((ClinVarPhenotypeOptions) phenotypeSelector.getSelectedItem()).getName());
			}
			else if (errorPhenos.size() > 0) {
				String errorMessage = "<html>The following phenotypes are not valid HPO terms:<br>";
				for (String pheno : errorPhenos) {
					errorMessage += pheno + "<br>";
				}
				errorMessage += "</html>";
				JOptionPane.showMessageDialog(dialog, errorMessage, "Phenotype error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Nothing is uploaded unless the user confirms; the exporter receives the whole
			// variants list together with the chosen collection method and the assembly text.
			int answer = JOptionPane.showConfirmDialog(dialog, "Are you sure you want to submit the selected variants to ClinVar?", "Submission confirmation", JOptionPane.YES_NO_OPTION);
			if (answer == JOptionPane.YES_OPTION) {
				ClinVarExporter exporter = new ClinVarExporter();
				ClinvarSubmissionInfo subInfo = exporter.uploadFiles(info, phenos, (CollectionMethod) collection.getSelectedItem(), assembly.getText(), variants);
				SubmissionLogDialog d = new SubmissionLogDialog(dialog, subInfo);
				d.showDialog();
			}
		}
	};
	private JButton sendButton = new JButton(send);
	private final AbstractAction addPhenotype = new AbstractAction("", Icons.getAdd()) {

		@Override
		public void actionPerformed(ActionEvent e) {

			// Opens an HPO browser with this dialog as its listener; the user's selections come
			// back through changed().
			AnnotationBrowser browser = new AnnotationBrowser(dialog, me, PhenotypeProviderFactory.PhenotypeProvidertype.HPO, false, GenomeAssembly.getDefaultGenome());
			browser.showDialog();
		}
	};

	public ClinVarSubmissionGui(Dialog root, ClinVarInfo info) {
		super(root, "ClinVar submission", DialogType.Framework);
		this.info = info;
	}

	/**
	 * Appends rather than replaces, so calling twice accumulates rows; call before the dialog
	 * builds its content.
	 */
	public void setVariants(List<VariantGensearch> rawVariants) {
		for (VariantGensearch variant : rawVariants) {
			variants.add(new ClinVarVariant(variant));
		}
	}

	public void setVariantsStored(List<VariantStored> rawVariants) {
		for (VariantStored variant : rawVariants) {
			variants.add(new ClinVarVariant(variant));
		}
	}

	@Override
	protected Dimension getDialogSize() {
		return new Dimension(900, 500);
	}

	@Override
	protected void die() {
	}

	@Override
	protected JComponent content() {
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));

		JPanel general = new JPanel();
		general.setLayout(new BoxLayout(general, BoxLayout.Y_AXIS));
		content.add(general);

		phenotypeSelector.addItemListener(this);
		general.add(SwingTools.createLeftAlignedLine(new JLabel("Phenotypes : "), phenotypeSelector));
		general.add(SwingTools.createLine(phenotypes, new JButton(addPhenotype)));
		phenotypes.getDocument().addDocumentListener(this);

		JPanel info = new JPanel();
		info.setLayout(new SpringLayout());

		info.add(new JLabel("Collection method"));
		info.add(collection);

		info.add(new JLabel("Submission date"));
		info.add(date);
		// Pre-filled with today's date as day/month/year; updateUIRestrictions only checks that it
		// is not empty, not its format.
		date.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
		date.getDocument().addDocumentListener(this);

		info.add(new JLabel("Assembly name"));
		info.add(assembly);
		// Read-only: the value comes from the variants' chromosomes, or hg19 when none report an
		// assembly or they disagree.
		assembly.setEnabled(false);
		GenomeAssembly variantAssembly = getLikelyAssembly();
		if (variantAssembly != null) {
			assembly.setText(variantAssembly.getVersionName());
		}
		else {
			assembly.setText("hg19");
		}
		// Six components were added, three labels each followed by its field, and are laid out as
		// one compact row.
		SwingTools.makeCompactGrid(info, 1, 6, 0, 0, 10, 0);
		general.add(info);

		// The model keeps this list by reference, so edits made through the table change the same
		// ClinVarVariant objects the exporter later receives.
		model.setVariants(variants);
		table = TableModel.createTable(model);
		model.addTableModelListener(this);
		TableModel.addPopup(table, model, new PopupProvider<ClinVarVariant>() {
			@Override
			public JPopupMenu createPopup(int[] modelIndexes, final List<ClinVarVariant> entries) {
				JPopupMenu menu = new JPopupMenu();
				menu.add(new AbstractAction("Select all") {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						for (ClinVarVariant variant : entries) {
							variant.setSubmit(true);
						}
						model.fireTableDataChanged();
					}
				});
				menu.add(new AbstractAction("Deselect all") {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						for (ClinVarVariant variant : entries) {
							variant.setSubmit(false);
						}
						model.fireTableDataChanged();
					}
				});
				return menu;
			}

			@Override
			public void doubleClickAction(ClinVarVariant entry) {

			}
		});
		JScrollPane scroll = new JScrollPane(table);
		content.add(scroll);
		content.add(SwingTools.createRightAlignedLine(sendButton, new JButton(escape)));
		// Sets the initial enabled state and tooltip before the dialog is first shown.
		updateUIRestrictions();
		return content;
	}

	/**
	 * Returns the one assembly shared by all variants that report one, skipping variants with
	 * none. Example: hg19, none, hg19 gives hg19; hg19 then hg38 returns null at once; an empty
	 * list also gives null.
	 */
	private GenomeAssembly getLikelyAssembly() {

		GenomeAssembly assembly = null;
		for (ClinVarVariant variant : variants) {
			if (variant.getChromosome().getGenomeAssembly() != null) {
				if (assembly == null) {
					assembly = variant.getChromosome().getGenomeAssembly();
				}
				else if (!assembly.equals(variant.getChromosome().getGenomeAssembly())) {
					return null;
				}
			}
		}
		return assembly;
	}

	@Override
	public void changed(AnnotationBrowser obj) {
		for (GeneAnnotation phenotype : obj.getSelected()) {
			addPhenotype(phenotype.getID());
		}
		updateUIRestrictions();
	}

	/**
	 * Parses the string into annotation IDs and keeps only HPO ones; other kinds are dropped
	 * without notice.
	 */
	public void setPhenotypes(String phenotypes) {
		for (AnnotationID id : AnnotationIDFactory.getIds(phenotypes)) {
			if (id instanceof PhenotypeIDHPO)
				addPhenotype(((PhenotypeIDHPO) id).getID());
		}
	}

	/**
	 * Space-separated, matching the split used by the Send action.
	 */
	private void addPhenotype(String phenotype) {
		if (phenotypes.getText().isEmpty()) {
			phenotypes.setText(phenotype);
		}
		else {
			phenotypes.setText(phenotypes.getText() + " " + phenotype);
		}
	}

	/**
	 * Checks run in the order variants, date, phenotypes, and each failure overwrites tooltip, so
	 * the last failing check names the reason: with no selected variant and an empty date, the
	 * tooltip asks for a date.
	 */
	private void updateUIRestrictions() {
		boolean canSend = true;
		String tooltip = null;
		// variants
		int validVariants = 0;
		for (int i = 0; i < model.getRowCount(); i++) {
			if (model.getEntry(i).getSubmit()) {
				validVariants++;
			}
		}
		if (validVariants <= 0) {
			canSend = false;
			tooltip = "You need to select at least one variant";
		}
		// date
		if (date.getText().isEmpty()) {
			canSend = false;
			tooltip = "Please specify a date";
			date.setBackground(Colors.LIGHT_RED);
		}
		else {
			date.setBackground(Color.WHITE);
		}

		// Phenotypes are required only in Manual mode; presets disable the field and clear its
		// warning colour.
		if (phenotypeSelector.getSelectedItem() == ClinVarPhenotypeOptions.Manual) {


			if (phenotypes.getText().isEmpty()) {
				phenotypes.setBackground(Colors.LIGHT_RED);
				tooltip = "Please specify a phenotype";
				canSend = false;
			}
			else {
				phenotypes.setBackground(Color.WHITE);
			}
			phenotypes.setEnabled(true);
		}
		else {

			phenotypes.setBackground(Color.WHITE);
			phenotypes.setEnabled(false);
		}

		sendButton.setEnabled(canSend);
		sendButton.setToolTipText(tooltip);
	}

	/**
	 * Table edits, checkbox toggles and the popup's select actions all arrive here.
	 */
	@Override
	public void tableChanged(TableModelEvent e) {
		updateUIRestrictions();
	}

	@Override
	public void changedUpdate(DocumentEvent arg0) {
		updateUIRestrictions();
	}

	@Override
	public void insertUpdate(DocumentEvent arg0) {
		updateUIRestrictions();
	}

	@Override
	public void removeUpdate(DocumentEvent arg0) {
		updateUIRestrictions();
	}

	@Override
	public void itemStateChanged(ItemEvent arg0) {
		updateUIRestrictions();
	}
}
