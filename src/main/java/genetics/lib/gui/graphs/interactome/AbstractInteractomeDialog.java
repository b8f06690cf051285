package genetics.lib.gui.graphs.interactome;

import genetics.lib.data.genes.Gene;
import genetics.lib.gui.FileEndingFilter;
import genetics.lib.gui.Icons;
import genetics.lib.gui.SwingTools;
import genetics.lib.gui.dialog.AbstractNonModalDialog;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.graphstream.graph.Graph;
import org.graphstream.graph.implementations.SingleGraph;
import org.graphstream.stream.file.FileSinkBase;
import org.graphstream.stream.file.FileSinkGML;
import org.graphstream.stream.file.FileSinkGraphML;
import org.graphstream.stream.file.FileSinkSVG;
import org.graphstream.ui.swingViewer.ViewPanel;
import org.graphstream.ui.view.Viewer;

/**
 * Creates an interactome viewer using GraphStream. Also takes care of exporting the
 * graph.
 *
 */
public abstract class AbstractInteractomeDialog extends AbstractNonModalDialog {
	/**
	 * Dialog instance
	 */
	private final AbstractInteractomeDialog me = this;
	/**
	 * Thread that pumps the graph
	 */
	private Thread pumpThread;
	/**
	 * Viewer that shows the graph
	 */
	private Viewer viewer;
	/**
	 * Graphstream graph object
	 */
	private final Graph graph = new SingleGraph("Interactome");

	/**
	 * Creates the actual dialog
	 */
	public AbstractInteractomeDialog(Window root) {
		super(root, "Interactome viewer", Icons.getFrameworkSmall());
	}

	/**
	 * Creates an action that can be used to export the current graph
	 * @return
	 */
	private AbstractAction exportGraph() {
		// The export format follows the typed file name, not the selected filter.
		return new AbstractAction("Export", Icons.getExportIcon()) {
			@Override
			public void actionPerformed(ActionEvent e) {
				//Create Filter
				JFileChooser fc = new JFileChooser();
				ArrayList<String> endings = new ArrayList<String>();
				endings.add(".graphml");
				endings.add(".gml");
				endings.add(".svg");
				FileEndingFilter filter = new FileEndingFilter(endings);
				fc.setFileFilter(filter);
				int returnVal = fc.showSaveDialog(content);

				//Create a file to export to
				if (returnVal != JFileChooser.APPROVE_OPTION)
					return;
				File file = fc.getSelectedFile();
				if (file == null)
					return;

				//Use fileending to determine correct exporter
				String name = file.getName().toLowerCase();
				// The ending is matched case-insensitively. Any other ending, or none, writes
				// GraphML without appending ".graphml".
				FileSinkBase exporter = null;
				if (name.endsWith(".svg")) {
					exporter = new FileSinkSVG();
				} else if (name.endsWith(".gml")) {
					exporter = new FileSinkGML();
				} else {//Default
					exporter = new FileSinkGraphML();
				}

				//Now export the graph
				try {
					// Writes the graph field, which is the same object that createGraph fills and
					// the viewer shows.
					exporter.writeAll(graph, file.getAbsolutePath());
					JOptionPane.showMessageDialog(
							me,
							"Exported graph",
							"Export finished",
							JOptionPane.INFORMATION_MESSAGE);
				} catch (IOException e1) {
					e1.printStackTrace();
					JOptionPane.showMessageDialog(
							me,
							"Error during export : " + e1.getMessage(),
							"Export finished",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		};
	}






	@Override
	protected Dimension getDialogSize() {
		return new Dimension(500, 500);
	}

	@Override
	protected void die() {
		//Close the viewer, if one is open
		if (viewer != null) {
			viewer.close();
			viewer = null;
		}
		//Stop the pump thread, if one is running
		if (pumpThread != null) {
			// Clearing the reference makes a repeated die call do nothing.
			pumpThread.interrupt();
			pumpThread = null;
		}
	}

	@Override
	protected void setupData() {
		//Nothing to do
	}

	@Override
	protected JComponent content() {

		// Menu
		JMenuBar menu = new JMenuBar();
		// -> File
		JMenu fileMenu = new JMenu("File");
		fileMenu.add(exportGraph());
		// The same escape action also backs the Close button below.
		fileMenu.add(escape);
		menu.add(fileMenu);
		//Other menu entries
		addMenuEntries(menu);

		setJMenuBar(menu);
		// The renderer property must be set before the Viewer below is created.
		System.setProperty("org.graphstream.ui.renderer", "org.graphstream.ui.j2dviewer.J2DGraphRenderer");


		JPanel content = new JPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));



		// This local shadows the field, but createGraph returns the field itself, so both are the
		// same graph.
		Graph graph = createGraph();
		viewer = new Viewer(graph, Viewer.ThreadingModel.GRAPH_IN_ANOTHER_THREAD);
		viewer.enableAutoLayout();
		// false embeds the view in this panel instead of opening it in its own frame.
		ViewPanel view = viewer.addDefaultView(false);
		content.add(view);

		JButton close = new JButton(escape);
		content.add(SwingTools.createRightAlignedLine(close));
		// Setting text and icon after construction overrides the name and icon taken from the
		// action.
		close.setText("Close");
		close.setIcon(Icons.getCloseIcon());

		return content;
	}

	/**
	 * Add menu entries for configuring the graph
	 * @param menu
	 */
	protected abstract void addMenuEntries(JMenuBar menu);

	/**
	 * Generates the graph
	 */
	protected Graph createGraph() {
		// clear also removes graph attributes, so the stylesheet and flags are set again after it.
		// Strict mode rejects duplicate node and edge IDs, so callers must de-duplicate.
		graph.clear();
		graph.setStrict( true );
		graph.setAttribute( "ui.stylesheet", new Object[] { getCSS() } );

		// An empty array sets the attribute as a flag with no value.
		graph.setAttribute( "ui.quality", new Object[0] );
		graph.setAttribute( "ui.antialias", new Object[0] );

		graph.setAttribute("layout.stabilization-limit", new Object[]{0.95});
		updateGraph(graph);
		return graph;
	}

	/**
	 * Updates the graph without creating a new viewer
	 */
	protected void updateGraph() {
		updateGraph(graph);
	}

	/**
	 * Updates the graph according to the data whenever the graph is generated
	 */
	protected abstract void updateGraph(Graph graph);

	/**
	 * Returns the edge name between two nodes (aka creates an unambiguous name for the combination of those nodes,
	 * 	so edges are not added twice)
	 * @param first
	 * @param second
	 * @return
	 */
	protected String getEdgeName(Gene first, Gene second) {
		// Ordering the pair by compareTo gives (a, b) and (b, a) the same name. If they compare
		// equal, first comes first.
		if (first.compareTo(second) > 0) {
			return second.getID() + "-" + first.getID();
		} else {
			return first.getID() + "-" + second.getID();
		}
	}

	/**
	 * Returns the standard CSS to use
	 * @return
	 */
	protected abstract String getCSS();

}
