/*
 * Shows a non-modal dialog listing the annotations of a set of genes in a searchable table.
 * content() builds the search field, loads the genes into the model, attaches a row filter and a
 * right-click popup, and adds a close button. Each edit of the search text fires a data change on
 * the model, so rows can be re-evaluated against the new text. The filter reads the search field
 * directly, so the field and the filter share that text as state.
 */
package genetics.lib.gui.variants.annotations;

import genetics.lib.data.genes.Gene;
import genetics.lib.gui.Icons;
import genetics.lib.gui.SwingTools;
import genetics.lib.gui.dialog.AbstractNonModalDialog;
import genetics.lib.gui.tables.PopupProvider;
import genetics.lib.gui.tables.TableFilter;
import genetics.lib.gui.tables.TableModel;
import genetics.lib.gui.variants.VariantGuiUtils;
import genetics.lib.resources.annnotations.GeneAnnotation;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AnnotationsGUI extends AbstractNonModalDialog implements DocumentListener {

  private final List<Gene> genes;

  private final JPanel panel = new JPanel();
  private AnnotationsModel model = new AnnotationsModel();
  private JTextField search = new JTextField();
  /**
   * Matches case-insensitively when the search text is a substring of the lowercase name, the
   * description or the ID. An empty search matches every entry, because every string contains "".
   * For example, "kin" matches a description containing "Kinase".
   */
  private TableFilter<AnnotationBean> filter = new TableFilter<AnnotationBean>() {

    @Override
    public boolean isValidEntry(AnnotationBean entry) {
      if (entry == null) {
        return false;
      }

      String text = search.getText().toLowerCase();


      if (entry.annotation.getLowercaseName().contains(text)) {
        return true;
      }
      if (entry.annotation.getDescription().toLowerCase().contains(text)) {
        return true;
      }
      if (entry.annotation.getID().toLowerCase().contains(text)) {
        return true;
      }

      return false;
    }
  };

  public AnnotationsGUI(JFrame root, List<Gene> genes) {
    // The title is computed by a static helper because the call to super must come before the
    // genes field is assigned.
    super(root, "Annotation explorer, " + getGeneName(genes), AbstractNonModalDialog.FRAMEWORK);
    this.genes = genes;
  }

  /**
   * With two or more genes it returns "N genes", with one it returns that gene's name, and with
   * none it returns "no genes".
   */
  private final static String getGeneName(List<Gene> genes) {
    if (genes.size() > 1) {
      return (genes.size() + " genes");
    }
    if (genes.size() == 1) {
      return genes.get(0).getName();
    }
    return "no genes";
  }

  @Override
  protected void setupData() {}

  @Override
  protected Dimension getDialogSize() {
    return new Dimension(600, 400);
  }

  @Override
  protected void die() {}

  @Override
  protected JPanel content() {
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

    // An unbounded width with a 50-pixel height cap keeps the vertical BoxLayout from stretching
    // the field to fill the dialog's height.
    search.setMaximumSize(new Dimension(Integer.MAX_VALUE, 50));
    search.getDocument().addDocumentListener(this);

    panel.add(SwingTools.createLine(new JLabel("Search : "), search));

    // The model is filled here rather than in the constructor or setupData, so the rows exist only
    // once content() has run.
    model.setGenes(genes);

    JTable table = TableModel.createTable(model, filter);
    TableModel.addPopup(table, model, new PopupProvider<AnnotationBean>() {

      @Override
      public void doubleClickAction(AnnotationBean entry) {}

      @Override
      public JPopupMenu createPopup(int[] modelIndexes, List<AnnotationBean> entries) {
        // A popup is offered only when exactly one entry is selected. Otherwise null is returned.
        if (entries.size() == 0 || entries.size() > 1) {
          return null;
        }

        AnnotationBean annotation = entries.get(0);

        String url = annotation.annotation.getURL(null);
        JPopupMenu menu = new JPopupMenu();

        if (url != null && !url.isEmpty()) {
          menu.add(createInfoAction(annotation.annotation));
        }

        List<GeneAnnotation> ontologies = new ArrayList<>();
        // Only source annotations that have a non-empty URL go into the submenu, and the submenu
        // is added only when at least one qualifies.
        for (GeneAnnotation source : annotation.sources) {
          String sourceURL = source.getURL(null);
          if (sourceURL == null || sourceURL.isEmpty()) {
            continue;
          }
          ontologies.add(source);
        }

        if (ontologies.size() > 0) {
          JMenu sourceAnnotations = new JMenu("Source annotations");
          for (GeneAnnotation source : ontologies) {
            sourceAnnotations.add(createInfoAction(source));
          }
          menu.add(sourceAnnotations);
        }

        VariantGuiUtils.addGeneInfoPlugin(menu, new ArrayList<>(model.getGenes(entries)));

        return menu;
      }
    });

    JScrollPane scroll = new JScrollPane(table);
    panel.add(scroll);

    JButton closeButton = new JButton(escape);
    closeButton.setIcon(Icons.getCloseIcon());
    panel.add(SwingTools.createRightAlignedLine(closeButton));

    return panel;
  }

  /**
   * The URL is read again when the item is clicked, using the same null argument as the check in
   * the popup.
   */
  private AbstractAction createInfoAction(final GeneAnnotation annotation) {
    return new AbstractAction("Open webpage", Icons.getWeb()) {

      @Override
      public void actionPerformed(ActionEvent e) {
        SwingTools.openBrowser(annotation.getURL(null));
      }
    };
  }

  /**
   * Called for every insert, removal or attribute change of the search text.
   */
  private void updateFilter() {
    model.fireTableDataChanged();
  }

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


}
