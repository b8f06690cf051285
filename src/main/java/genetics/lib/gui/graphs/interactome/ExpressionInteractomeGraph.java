package genetics.lib.gui.graphs.interactome;

import genetics.apps.framework.gui.tools.compare.expression.ExpressionResult;
import genetics.lib.data.genes.Gene;
import genetics.lib.tools.Colors;
import genetics.lib.tools.Utils;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

import org.graphstream.graph.Graph;
import org.graphstream.graph.Node;

/**
 * Dialog that shows the interactions between differentially expressed and coexpressed genes
 */
public class ExpressionInteractomeGraph extends AbstractInteractomeDialog {
	/**
	 * Maximal expected fold change of 16
	 */
	private static final double MAX_LOGFC = 4;

	/**
	 * Set of differential expression regions, that will be displayed in the graph.
	 */
	private final List<ExpressionResult> regionDiffs;
	/**
	 * List of regions that have been selected by the user (and will be always displayed)
	 */
	private final List<ExpressionResult> selectedRegions;
	/**
	 * List of visible regions (regions that will be displayed in the graph. Satisfy the filtering settings of the user)
	 */
	private final List<ExpressionResult> visibleRegions;

	/**
	 * Whether to add entries for all-diff expressed genes in the dataset
	 */
	private final JCheckBoxMenuItem displayAllAnalyzed = new JCheckBoxMenuItem(
			new AbstractAction("Show all analyzed") {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Toggling the option rebuilds the whole graph, because createGraph clears it
					// first.
					createGraph();
				}
			});

	/**
	 * Creates the dialog
	 * @param regionDiffs
	 */
	public ExpressionInteractomeGraph(
			Window root,
			List<ExpressionResult> regionDiffs,
			List<ExpressionResult> selectedRegions,
			List<ExpressionResult> visibleRegions) {
		super(root);
		this.regionDiffs = regionDiffs;
		this.selectedRegions = selectedRegions;
		this.visibleRegions = visibleRegions;
	}

	@Override
	protected void addMenuEntries(JMenuBar menu) {
		JMenu config = new JMenu("Config");
		config.add(displayAllAnalyzed);
		// The option starts checked each time the menu is built.
		displayAllAnalyzed.setSelected(true);
		menu.add(config);
	}

	@Override
	protected void updateGraph(Graph graph) {
		//Prepare datapoints
		Map<Gene, ExpressionResult> geneMap = new HashMap<Gene, ExpressionResult>();
		for (ExpressionResult region : regionDiffs) {
			// One result is kept per gene. A later result for the same gene replaces an earlier
			// one.
			geneMap.put(region.getRegion().getGene(), region);
		}

		//Filter genes (if all should be displayed or only the ones visible)
		Set<Gene> visibleGenes = new HashSet<Gene>();
		if (displayAllAnalyzed.isSelected()) {
			for (ExpressionResult region : regionDiffs) {
				visibleGenes.add(region.getRegion().getGene());
			}
		} else {
			for (ExpressionResult region : visibleRegions) {
				visibleGenes.add(region.getRegion().getGene());
			}
		}

		//Create the variables for cloning/creating the genes
		Set<Gene> addedGenes = new HashSet<Gene>();//Genes that are already present in the graph
		Map<Gene, Node> nodeMap = new HashMap<Gene, Node>();//Map genes->nodes (storage -> access by gene from one interactor)
		//Generate nodes for all selected genes
		for (ExpressionResult selected : selectedRegions) {
			// Selected genes always get nodes, whatever the filter. A gene must not appear twice
			// in selectedRegions, because strict mode rejects a second node with the same ID.
			Gene gene = selected.getRegion().getGene();
			Node node = createNode(graph, selected);
			//Finalize node
			node.addAttribute("ui.style", new Object[] {"z-index: 3;"});
			node.addAttribute("ui.class", new Object[] {"selected"});
			nodeMap.put(gene, node);
			addedGenes.add(gene);
		}


		Set<String> edges = new HashSet<String>();

		for (ExpressionResult selected : selectedRegions) {
			Gene gene = selected.getRegion().getGene();
			for (Gene interactor : gene.getInteractions()) {
				// An interactor gets a node once, and only if it has a result and passes the
				// filter.
				if (!addedGenes.contains(interactor) && geneMap.containsKey(interactor) && visibleGenes.contains(interactor)) {
					Node node = createNode(graph, geneMap.get(interactor));
					addedGenes.add(interactor);
					nodeMap.put(interactor, node);
				}
				String name = getEdgeName(gene, interactor);
				// An edge is added only when both ends have nodes. The name set keeps strict mode
				// from seeing a duplicate edge.
				if (!edges.contains(name) && nodeMap.containsKey(gene) && nodeMap.containsKey(interactor)) {
					edges.add(name);
					graph.addEdge(name, nodeMap.get(gene), nodeMap.get(interactor));
				}
			}
		}

		//Add the interactions between genes that are second order interactors
		for (ExpressionResult selected : selectedRegions) {
			// This pass adds edges between interactors whose nodes already exist. It never adds
			// nodes.
			Gene gene = selected.getRegion().getGene();
			for (Gene interactor : gene.getInteractions()) {
				for (Gene interactor2 : interactor.getInteractions()) {
					if (addedGenes.contains(interactor2)) {//Second level interaction is added, create the edge
						//Just like above, determine the edge name and try to add it
						String name = getEdgeName(interactor2, interactor);
						if (!edges.contains(name) && nodeMap.containsKey(interactor) && nodeMap.containsKey(interactor2)) {
							edges.add(name);
							graph.addEdge(name, nodeMap.get(interactor), nodeMap.get(interactor2));
						}
					}
				}
			}
		}
	}

	private Node createNode(Graph graph, ExpressionResult region) {
		Node node = createNode(graph, region.getRegion().getGene());

		//Handle fold changes
		Color color = Color.gray;
		// Colour intensity is |log2 FC| / 4, capped at 1. For example, FC 4 gives 0.5 and FC 32
		// gives 1. Fold changes between about 0.933 and 1.072 stay gray.
		double logFC = Utils.log(region.getFoldChange(), 2);
		if (logFC < -0.1) {//Down regulated
			color = Colors.getQualityColor(Colors.DOWN_REGULATED, Color.white, Math.min(-logFC, MAX_LOGFC) / MAX_LOGFC, 255);
		} else if (logFC > 0.1) {//upregulated or perfect one sample expression
			color = Colors.getQualityColor(Colors.UP_REGULATED, Color.white, Math.min(logFC, MAX_LOGFC) / MAX_LOGFC, 255);
		}
		// This replaces the white set in createNode for the gene.
		node.setAttribute("ui.color", new Object[] { color });

		node.addAttribute("ui.style", new Object[] { "z-index: 2;" });
		return node;
	}

	private Node createNode(Graph graph, Gene gene) {
		// The gene ID is the node ID, which is what getEdgeName builds edge names from.
		Node node = graph.addNode(gene.getID()); 
		node.addAttribute("ui.label", new Object[] {gene.getName()});

		node.setAttribute("ui.color", new Object[] { Color.white });
		node.addAttribute("ui.style", new Object[] { "z-index: 1;" });
		// Protein-coding genes keep the stylesheet's default shape. RNA-coding genes become boxes
		// and all others diamonds.
		if (!gene.isProteinCoding()) {
			if (gene.isRNACoding()) {
				node.addAttribute("ui.style", new Object[] { "shape : box;" });
			} else {
				node.addAttribute("ui.style", new Object[] { "shape : diamond;" });
			}
		}
		return node;
	}

	@Override
	protected String getCSS() {
		// dyn-plain fills each node with its own "ui.color" attribute.
		return "node{\n"
				+ "fill-mode: dyn-plain;\n"
				+ "size: 50px, 50px;\n"
				+ "stroke-mode: plain;\n"
				+ "stroke-color: #bababa;\n"
				+ "stroke-width: 2;\n"
				+ "text-alignment: center;\n"
				+ "}\n"
				+ "\n"
				+ "node.selected{\n"
				+ "stroke-color: #5ff442;\n"
				+ "}";
	}

}
