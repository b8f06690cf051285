package genetics.apps.framework.gui;

import genetics.apps.framework.controller.FrameWorkController;
import genetics.apps.framework.data.internal.patients.ngs.ReferenceAlignment;
import genetics.apps.framework.gui.tools.variants.VariantListTools;
import genetics.lib.data.reference.Reference;
import genetics.lib.data.reference.ReferenceFactory;
import genetics.lib.data.variants.KnownVariants;
import genetics.lib.data.variants.Variants;
import genetics.lib.gui.SwingTools;
import genetics.lib.gui.tables.PopupProvider;
import genetics.lib.gui.tables.TableModel;
import genetics.lib.gui.variants.VariantGuiUtils;
import genetics.lib.gui.variants.list.GenericVariantsDialog;
import genetics.lib.gui.variants.list.VariantsModel;
import genetics.lib.plugins.variants.AbstractVariantsPlugin;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.resources.variants.store.VariantInfoManager;

import java.awt.BorderLayout;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Lists the variants of one reference alignment. A right click on a variant offers the variant
 * information plugins, with the search of the friend networks, and the gene plugins where the
 * variant lies in a gene.
 */
public class VariantsDialog extends GenericVariantsDialog {

	private final Variants variants;

	/**
	 * Loads the variants of the alignment and shows them.
	 * 
	 * @param root the main window
	 * @param controller the controller holding the project and its known variants
	 * @param alignment the alignment whose variants are shown
	 * @throws IOException if the variants file is not a known variant format
	 */
	public VariantsDialog(JFrame root, FrameWorkController controller, ReferenceAlignment alignment) throws IOException {
		super(root);
		variants = VariantListTools.loadVariants(alignment, false);
		List<VariantGensearch> list = variants.getAll();

		// Variants the project knows are marked, so that the known column shows them
		KnownVariants known = controller.getKnownVariants();
		for (VariantGensearch variant : list) {
			variant.setLocalyKnown(known != null && known.checkVariant(variant, 0, variant.getChromosome()));
		}
		final VariantsModel model = new VariantsModel();
		model.setKnownVariants(known);
		model.setVariants(list);

		Reference reference = null;
		try {
			reference = ReferenceFactory.createReference(alignment.getReference(), alignment.getReferenceChromosomeName(), alignment.getReferenceGene(),
					alignment.getReferenceOffset());
		} catch (FileNotFoundException e) {
			createFailedReferenceError(Collections.singleton(alignment.getReference()));
		}
		final Reference popupReference = reference;
		Chromosome chromosome = alignment.getReferenceChromosome();
		final List<AbstractVariantsPlugin> plugins = controller.getVariantInfoPlugins(new VariantInfoManager(chromosome), chromosome);

		JTable table = TableModel.createTable(model);
		TableModel.addPopup(table, model, new PopupProvider<VariantGensearch>() {

			@Override
			public JPopupMenu createPopup(int[] indexes, List<VariantGensearch> elements) {
				JPopupMenu menu = new JPopupMenu();
				VariantGuiUtils.addVariantPluginMenu(VariantsDialog.this, menu, popupReference, elements.get(0), null, plugins,
						Collections.emptySet());
				return menu.getComponentCount() == 0 ? null : menu;
			}

			@Override
			public void doubleClickAction(VariantGensearch element) {
			}
		});

		JPanel content = new JPanel(new BorderLayout());
		content.add(new JScrollPane(table), BorderLayout.CENTER);
		content.add(SwingTools.createRightAlignedLine(new JButton(createCloseAction())), BorderLayout.SOUTH);
		setContentPane(content);
		setTitle(getTitleString(list.size(), list.size()) + getTitleName() + " - " + alignment.getPatient().getName() + " " + alignment.getName());
		setSize(900, 500);
		showDialog();
		setVisible(true);
	}

	@Override
	protected boolean die() {
		variants.close();
		return true;
	}
}
