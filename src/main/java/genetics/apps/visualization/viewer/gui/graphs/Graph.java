package genetics.apps.visualization.viewer.gui.graphs;

import genetics.lib.gui.FileEndingFilter;
import genetics.lib.gui.Icons;
import genetics.lib.gui.PaintTools;
import genetics.lib.gui.SwingTools;
import genetics.lib.tools.Utils;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Helpers shared by the graphs of the viewer.
 */
public class Graph {

	/**
	 * Creates an action that saves the graph, in its current size, as a PNG image chosen by the
	 * user.
	 * 
	 * @param graph
	 *            graph to save
	 * @return the export action
	 */
	public static Action createExportAction(final JComponent graph) {
		return new AbstractAction("Export as image", Icons.getExportIcon()) {

			@Override
			public void actionPerformed(ActionEvent e) {
				List<String> endings = new ArrayList<String>();
				endings.add(".png");

				JFileChooser fc = new JFileChooser();
				fc.setFileFilter(new FileEndingFilter(endings));
				if (fc.showSaveDialog(graph) != JFileChooser.APPROVE_OPTION || fc.getSelectedFile() == null) {
					return;
				}

				File file = fc.getSelectedFile();
				if (!file.getName().toLowerCase().endsWith(".png")) {
					file = new File(file.getAbsolutePath() + ".png");
				}
				if (!SwingTools.approveOverride(graph, file)) {
					return;
				}

				try (OutputStream out = new FileOutputStream(file)) {
					PaintTools.saveComponentNew(out, graph, graph.getWidth(), graph.getHeight(), "png");
				} catch (IOException ex) {
					Utils.logException(ex);
					JOptionPane.showMessageDialog(graph, "The image could not be saved: " + ex.getMessage(), "Export error", JOptionPane.ERROR_MESSAGE);
				}
			}
		};
	}
}
