/*
 * Lets the user search one kind of annotation and pick some of them. The constructor chooses the
 * kind: phenotypes when a provider is given, else tissues when asked, else gene ontology terms of
 * the assembly's species. content() builds the search field, the filtered table and the buttons,
 * then loads the annotations in a SwingWorker. The filter reads the search field on each call, and
 * every edit fires a data change. Add or a double click stores the table selection, tells the
 * listener and hides the dialog, so getSelected() is meant to be read from the listener.
 */
package genetics.apps.framework.gui.tools.phenotypes;

import genetics.lib.data.interfaces.ChangeListener;
import genetics.lib.gui.SwingTools;
import genetics.lib.gui.dialog.AbstractDialog;
import genetics.lib.gui.tables.TableFilter;
import genetics.lib.gui.tables.TableModel;
import genetics.lib.gui.variants.VariantGuiUtils;
import genetics.lib.resources.annnotations.GeneAnnotation;
import genetics.lib.resources.expression.data.ExpressionTissue;
import genetics.lib.resources.expression.ProteinExpressionFactory;
import genetics.lib.resources.expression.ProteinExpressionProvider;
import genetics.lib.resources.expression.TissueExpression;
import genetics.lib.resources.expression.data.ProteinAtlasLevel;
import genetics.lib.resources.genome.GenomeAssembly;
import genetics.lib.resources.ontology.GeneOntologyFactory;
import genetics.lib.resources.phenotypes.PhenotypeProvider;
import genetics.lib.resources.phenotypes.PhenotypeProviderFactory;
import genetics.lib.tools.Config;
import genetics.lib.tools.Utils;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog to search and pick annotations: the phenotypes of a phenotype provider, the tissues of
 * the protein expression provider, or else the terms of the gene ontology of the assembly's
 * species. On Add, the listener is told and reads the picked annotations through getSelected().
 */
public class AnnotationBrowser extends AbstractDialog implements DocumentListener {

	private final ChangeListener<AnnotationBrowser> listener;
	/**
	 * When non-null this decides the title and the source of the annotations, and the tissues flag
	 * is ignored.
	 */
	private final PhenotypeProviderFactory.PhenotypeProvidertype phenotypeProvider;
	private final boolean tissues;
	private final GenomeAssembly assembly;

	private final AnnotationModel model = new AnnotationModel();
	private final JTextField search = new JTextField();
	private final JLabel status = new JLabel("Loading annotations...");
	/**
	 * Created in content(), so it is null until then; addSelection and the listeners rely on it
	 * existing.
	 */
	private JTable table;
	/**
	 * Starts as an empty list so getSelected() never returns null before the first Add.
	 */
	private List<GeneAnnotation> selected = Collections.emptyList();

	/**
	 * Case-insensitive substring match on name and ID, and on the description where the
	 * annotation allows searching it.
	 */
	private final TableFilter<GeneAnnotation> filter = new TableFilter<GeneAnnotation>() {

		@Override
		public boolean isValidEntry(GeneAnnotation entry) {
			// A null row never passes, whatever the search text.
			if (entry == null) {
				return false;
			}
			// The text is trimmed and lowercased on each call and compared against lowercased
			// fields, e.g. " Heart " matches "heart failure".
			String text = search.getText().trim().toLowerCase();
			// A blank search shows every row.
			if (text.isEmpty()) {
				return true;
			}
			if (entry.getLowercaseName() != null && entry.getLowercaseName().contains(text)) {
				return true;
			}
			// The ID is not stored in lowercase, so it is lowercased here; "ab12" matches the ID
			// "AB123".
			if (entry.getID() != null && entry.getID().toLowerCase().contains(text)) {
				return true;
			}
			// The description counts only when the annotation allows it through
			// searchDescription(); otherwise no match was found.
			return entry.searchDescription() && entry.getLowercaseDescription() != null && entry.getLowercaseDescription().contains(text);
		}
	};

	private final AbstractAction add = new AbstractAction("Add") {

		@Override
		public void actionPerformed(ActionEvent e) {
			addSelection();
		}
	};

	/**
	 * @param root
	 *            parent window
	 * @param listener
	 *            told when annotations were picked
	 * @param phenotypeProvider
	 *            provider whose phenotypes are offered, null for tissues or gene ontology terms
	 * @param tissues
	 *            if true and no phenotype provider is given, the tissues are offered
	 * @param assembly
	 *            assembly whose species the annotations are loaded for
	 */
	public AnnotationBrowser(Window root, ChangeListener<AnnotationBrowser> listener, PhenotypeProviderFactory.PhenotypeProvidertype phenotypeProvider,
			boolean tissues, GenomeAssembly assembly) {
		// The title comes from a static helper because super must run before the fields are set.
		super(root, getTitle(phenotypeProvider, tissues), DialogType.Framework);
		this.listener = listener;
		this.phenotypeProvider = phenotypeProvider;
		this.tissues = tissues;
		this.assembly = assembly;
	}

	private static String getTitle(PhenotypeProviderFactory.PhenotypeProvidertype phenotypeProvider, boolean tissues) {
		if (phenotypeProvider != null) {
			return "Phenotypes, " + phenotypeProvider;
		}
		if (tissues) {
			return "Tissues";
		}
		return "Gene ontology";
	}

	/**
	 * @return the annotations picked by the last Add, empty before
	 */
	public List<GeneAnnotation> getSelected() {
		return selected;
	}

	private void addSelection() {
		// `selected` is replaced even when nothing is selected, so an empty pick clears the
		// previous result but leaves the dialog open and the listener untold.
		selected = TableModel.getSelected(table, model);
		if (selected.isEmpty()) {
			return;
		}
		// The listener is called before the dialog is hidden.
		listener.changed(this);
		hideDialog();
	}

	@Override
	protected JComponent content() {
		JPanel content = new JPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));

		// Capping the height makes BoxLayout give the spare height to the table and not to the
		// field.
		search.setMaximumSize(new Dimension(Integer.MAX_VALUE, 50));
		search.getDocument().addDocumentListener(this);
		content.add(SwingTools.createLine(new JLabel("Search : "), search));

		table = TableModel.createTable(model, filter);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Add is enabled only while at least one row is selected.
				add.setEnabled(table.getSelectedRowCount() > 0);
			}
		});
		// A double click adds the clicked annotation at once
		table.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// rowAtPoint returns -1 off any row, so a double click on empty space does
				// nothing; on a row, the first click has already selected it for addSelection.
				if (e.getClickCount() == 2 && table.rowAtPoint(e.getPoint()) >= 0) {
					addSelection();
				}
			}
		});
		content.add(new JScrollPane(table));

		// Add is disabled until a row is selected, because the table starts with no selection.
		add.setEnabled(false);
		content.add(SwingTools.createLine(status, Box.createHorizontalGlue(), new JButton(add), new JButton(escape)));

		// The load starts after the table exists, so done() fills a model that is already shown.
		loadAnnotations();
		return content;
	}

	/**
	 * Loading a provider may download its data, so it runs in the background and fills the table
	 * when done.
	 */
	private void loadAnnotations() {
		new SwingWorker<List<GeneAnnotation>, Void>() {

			@Override
			protected List<GeneAnnotation> doInBackground() throws Exception {
				// A branch whose provider comes back null leaves this list empty, and the status
				// then reads "0 annotations".
				List<GeneAnnotation> annotations = new ArrayList<GeneAnnotation>();
				if (phenotypeProvider != null) {
					// The provider is looked up for the species and version of the assembly.
					PhenotypeProvider provider = PhenotypeProviderFactory.getPhenotypeProvider(phenotypeProvider, assembly.getSpecies(), assembly.getVersion());
					if (provider != null) {
						annotations.addAll(provider.getPhenotypes());
					}
				} else if (tissues) {
					ProteinExpressionProvider provider = ProteinExpressionFactory.getProteinExpressionProvider(assembly.getSpecies(), Config.PROTEIN_EXPRESSION_PROVIDER);
					if (provider != null) {
						for (ExpressionTissue tissue : provider.getTissues()) {
							// Each tissue is wrapped as a TissueExpression with the level Unknown.
							annotations.add(new TissueExpression(tissue, ProteinAtlasLevel.Unknown));
						}
					}
				} else {
					annotations.addAll(GeneOntologyFactory.getGeneOntology(assembly.getSpecies()).getOntologies());
				}
				return annotations;
			}

			@Override
			protected void done() {
				try {
					// done() runs on the event thread, so the model and label are changed there;
					// get() returns the list built in doInBackground.
					model.setAnnotations(get());
					status.setText(model.getRowCount() + " annotations");
				} catch (InterruptedException e) {
					Utils.logException(e);
					status.setText("Loading was interrupted");
				} catch (ExecutionException e) {
					// ExecutionException wraps what doInBackground threw, so its cause is what
					// gets logged.
					Utils.logException(e.getCause());
					status.setText("The annotations could not be loaded");
				}
			}
		}.execute();
	}

	@Override
	protected Dimension getDialogSize() {
		return new Dimension(700, 450);
	}

	@Override
	protected void die() {
	}

	/**
	 * The filter reads the search field on every call, so each edit only needs a data-changed event.
	 */
	private void updateFilter() {
		model.fireTableDataChanged();
	}

	/**
	 * Insert, remove and attribute changes all lead to the same refresh.
	 */
	@Override
	public void insertUpdate(DocumentEvent e) {
		updateFilter();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		updateFilter();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		updateFilter();
	}

	/**
	 * Lists the annotations with their source, ID, name and description.
	 */
	private static class AnnotationModel extends TableModel<GeneAnnotation> {

		/**
		 * The column names and the sizes array are parallel and follow the TYPE, ID, NAME, DESC
		 * indices.
		 */
		private static final String[] columns = new String[] { "Type", "ID", "Name", "Description" };
		private static final int[] sizes = new int[] { 20, 20, 40, 80 };

		private static final int TYPE = 0;
		private static final int ID = 1;
		private static final int NAME = 2;
		private static final int DESC = 3;

		/**
		 * Starts empty so the table has no rows until loading ends; setAnnotations keeps the given
		 * list instead of copying it.
		 */
		private List<GeneAnnotation> annotations = new ArrayList<GeneAnnotation>();

		public void setAnnotations(List<GeneAnnotation> annotations) {
			this.annotations = annotations;
			fireTableDataChanged();
		}

		@Override
		public String[] getColumnNames() {
			return columns;
		}

		@Override
		public int[] getPreferedSizes() {
			return sizes;
		}

		@Override
		public int getRowCount() {
			return annotations.size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			GeneAnnotation annotation = annotations.get(rowIndex);
			switch (columnIndex) {
			case TYPE:
				return annotation.getSourceName();
			case ID:
				return annotation.getID();
			case NAME:
				return annotation.getName();
			case DESC:
				return annotation.getDescription();
			}
			return null;
		}

		@Override
		public String getCellTooltip(int x, int y) {
			// Only the description column has a tooltip, formatted by VariantGuiUtils; other
			// columns and a null description give null.
			if (x == DESC) {
				String description = annotations.get(y).getDescription();
				if (description != null) {
					return VariantGuiUtils.getDescriptionText(description);
				}
			}
			return null;
		}

		@Override
		public boolean isSortable() {
			return true;
		}

		@Override
		public GeneAnnotation getEntry(int y) {
			return annotations.get(y);
		}
	}
}
