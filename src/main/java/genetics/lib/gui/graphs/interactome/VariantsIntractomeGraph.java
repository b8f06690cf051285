/*
 * Builds a GraphStream interactome of the selected genes plus their direct interactors, with edges
 * for direct interactions and for links among interactors that are already in that set. When there
 * is more than one patient, it adds one diamond node per visible patient, linked to its affected
 * genes by edges colored with the variant consequence. The constructor precomputes one gene→color
 * map per patient, in the same order as the patient list. Every check item's action calls
 * createGraph(), and updateGraph reads the shortest-path item to choose between the full graph and
 * one cut down to shortest patient-to-patient paths.
 */
package genetics.lib.gui.graphs.interactome;

import genetics.apps.framework.data.internal.patients.Patient;
import genetics.lib.data.genes.Gene;
import genetics.lib.gui.Icons;
import genetics.lib.resources.variants.data.VariantGensearch;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

import org.graphstream.algorithm.Dijkstra;
import org.graphstream.graph.Edge;
import org.graphstream.graph.Graph;
import org.graphstream.graph.Node;
import org.graphstream.graph.Path;

/**
 * Shows a interactome graph for different variant consequences
 */
public class VariantsIntractomeGraph extends AbstractInteractomeDialog {

	/**
	 * When selected, the graph is reduced to shortest paths between patients; toggling it rebuilds
	 * the graph through the shared action.
	 */
	private final JCheckBoxMenuItem shortestPathItem = new JCheckBoxMenuItem(updateGraphType());

	private final List<Gene> genes;
	private final List<Patient> patients;
	/**
	 * One map per patient, aligned by index with patients; a gene hit by several variants keeps
	 * the color of the last variant processed, because put overwrites.
	 */
	private final List<Map<Gene, Color>> affectedGenes = new ArrayList<Map<Gene, Color>>();
	/**
	 * Filled only in addMenuEntries, yet read for every patient when there is more than one
	 * patient, so the menu must be built before such a graph is created.
	 */
	private Map<Patient, JCheckBoxMenuItem> patientVisibility = new HashMap<Patient, JCheckBoxMenuItem>();

	public VariantsIntractomeGraph(Window root, List<Patient> patients, List<Gene> genes, List<List<VariantGensearch>> variants) {
		super(root);
		this.genes = genes;
		this.patients = patients;
		
		// Only checked with assertions enabled; variants.get(i) below relies on the two lists
		// having the same length and order.
		assert patients.size() == variants.size();
		
		for (int i=0;i<patients.size();i++) {
			Map<Gene,Color> genesSet = new HashMap<Gene,Color>();
			List<VariantGensearch> variantList = variants.get(i);
			for (VariantGensearch variant:variantList) {
				for (Gene g:variant.getBestGenes()) {
					genesSet.put(g, variant.getWorstConsequence().getType().getColor());
				}
			}
			affectedGenes.add(genesSet);
		}
	}

	@Override
	protected void addMenuEntries(JMenuBar menu) {
		JMenu sampleMenu = new JMenu("Samples");
		JMenu viewMenu = new JMenu("View");
		
		// Selected by default, so the first view with several patients shows only the shortest
		// paths.
		shortestPathItem.setSelected(true);
		shortestPathItem.setIcon(Icons.getGraph2Icon());
		shortestPathItem.setText("Shortest paths (max 3)");
		viewMenu.add(shortestPathItem);
		menu.add(viewMenu);
		
		for (Patient p:patients) {
			JCheckBoxMenuItem patientItem = new JCheckBoxMenuItem(updateGraphType());
			patientVisibility.put(p, patientItem);
			patientItem.setIcon(p.getIcon());
			patientItem.setText(p.getName());
			patientItem.setSelected(true);
			sampleMenu.add(patientItem);
		}
		// The sample menu appears only with several patients, the same condition under which
		// patient nodes are added to the graph.
		if (patients.size() > 1) {
			menu.add(sampleMenu);
		}
	}

	/**
	 * Every check item uses a fresh instance of this action; its "Test" label is replaced by
	 * setText in addMenuEntries.
	 */
	private AbstractAction updateGraphType() {
		return new AbstractAction("Test") {
			@Override
			public void actionPerformed(ActionEvent e) {
				createGraph();
			}
		};
	}

	/**
	 * Nodes end up being the seed genes and their direct interactors only, because second-level
	 * genes get a node only if they are already in allInteractions.
	 */
	private void createInteractionsGraph(Graph graph, List<Gene> genes, boolean full) {

		Set<Gene> allInteractions = new HashSet<Gene>();
		for (Gene a : genes) {
			allInteractions.add(a);
			allInteractions.addAll(a.getInteractions());
		}

		// Already generated nodes
		Map<String, Node> nodeMap = new HashMap<String, Node>();
		// Ids of edges already added, so a pair reached again through another seed or as a
		// second-level link is not added twice.
		Set<String> edges = new HashSet<String>();

		// First generate nodes, then edges
		for (Gene baseGene : genes) {
			getNode(graph, genes, baseGene, nodeMap);
		}

		// Generate the edges between all nodes
		for (Gene baseGene : genes) {
			Node baseNode = getNode(graph, genes, baseGene, nodeMap);

			// Add all direct interactions of the initial proteins
			for (Gene interaction : baseGene.getInteractions()) {
				Node interactionNode = getNode(graph, genes, interaction, nodeMap);
				String edgeName = getEdgeName(baseGene, interaction);
				if (!edges.contains(edgeName)) {
					Edge edge = graph.addEdge(edgeName, baseNode, interactionNode);
					// A null edge leaves its id unrecorded; "length" is the weight the Dijkstra
					// pass reads, and direct edges get layout weight 1 against 3 for second-level
					// links.
					if (edge != null) {
						edge.setAttribute("layout.weight", new Object[] { 1 });
						edge.setAttribute("length", new Object[] { "1" });
						edges.add(edgeName);
					}
				}
				
				// And add edges between nodes that are second level interactions
				for (Gene secondLevel : interaction.getInteractions()) {
					if (allInteractions.contains(secondLevel)) {
						Node secondLevelNode = getNode(graph, genes, secondLevel, nodeMap);
						edgeName = getEdgeName(secondLevel, interaction);
						if (!edges.contains(edgeName)) {
							Edge edge = graph.addEdge(edgeName, secondLevelNode, interactionNode);
							if (edge != null) {
								edge.setAttribute("layout.weight", new Object[] { 3 });
								edge.setAttribute("length", new Object[] { "1" });
								edges.add(edgeName);
							}
						}
					}
				}
			}

		}
		
		// Add a node per visible patient, linked to its affected genes
		if (patients.size() > 1) {
			int index = 0;
			List<Node> patientNodes = new ArrayList<Node>();
			for (Patient p:patients) {
				// index selects the patient's map in affectedGenes and is advanced for skipped
				// patients too, keeping the two lists aligned.
				if (patientVisibility.get(p).isSelected() && affectedGenes.get(index).size() > 0) {
					Node node = graph.addNode(p.getPatientIdInternal());
					node.addAttribute("ui.label", p.getName());
					node.addAttribute("ui.class", "patient");
					node.setAttribute("z", 10);
					node.setAttribute("layout.weight", 5);
					Map<Gene,Color> geneConsequences = affectedGenes.get(index);
					for (Gene g:geneConsequences.keySet()) {
						// Affected genes outside the seed-plus-interactor set have no node and get
						// no edge.
						Node nodeG = nodeMap.get(g.getID());
						if (nodeG != null) {
							Edge e = graph.addEdge(p.getPatientIdInternal()+":"+g.getID(), node, nodeG);
							e.setAttribute("length", new Object[] { "1" });
							Color consequenceColor = geneConsequences.get(g);							
							// A color of (255,0,0) gives the style "fill-color: rgb(255,0,0);size
							// : 2;".
							e.setAttribute("ui.style", "fill-color: rgb("+consequenceColor.getRed()+","+consequenceColor.getGreen()+","+consequenceColor.getBlue()+");size : 2;");	
						}
					}
					patientNodes.add(node);
				}
				index++;
			}
			
			if (!full) {
				// Add only short paths from each patient to the others
				Dijkstra pathFinder = new Dijkstra(Dijkstra.Element.EDGE, "asdf", "length");
				pathFinder.init(graph);
				
				Set<Node> visibleNodes = new HashSet<Node>();
	
				// All patient edges start at length 10000, so a path between two patients is not
				// routed through a third patient.
				for (Node patient:patientNodes) {
					// Disable paths for no two-way paths
					modifyNodeForDijkstra(patient, false);
				}
				
				for (Node patient:patientNodes) {
					visibleNodes.add(patient);
					modifyNodeForDijkstra(patient, true);
					for (Node patient2:patientNodes) {
						if (! patient2.equals(patient)) {
							modifyNodeForDijkstra(patient2, true);
							pathFinder.setSource(patient);
							// Recomputed for every pair, because enabling patient2's edges changes
							// the lengths.
							pathFinder.compute();
							try {
								int minDist = Integer.MAX_VALUE;
								Set<Path> paths = new HashSet<Path>();
								// The first path under size 5 sets minDist; paths of equal size
								// are added, shorter ones replace the set. For sizes 4, 3, 3, 6
								// this keeps the two size-3 paths. If no path is below 5, the set
								// stays empty and minDist stays at Integer.MAX_VALUE.
								for (Path path:pathFinder.getAllPaths(patient2)) {
									if (path.size() == minDist) {
										paths.add(path);
										minDist = path.size();
									} else if (path.size()<minDist && path.size()<5)  {
										minDist = path.size();
										paths.clear();
										paths.add(path);
									}
								}
								
								System.out.println("Add "+paths.size()+" paths of size "+minDist);
								
								for (Path p:paths) {
									for (Node n:p.getNodeSet()) {
										visibleNodes.add(n);
									}
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Disabling patient2 again stops it acting as a shortcut for the next
							// pair.
							modifyNodeForDijkstra(patient2, false);
						}
					}
					modifyNodeForDijkstra(patient, false);
				}
				
				// Restores unit length on all patient edges once the search is done.
				for (Node patient:patientNodes) {
					modifyNodeForDijkstra(patient, true);
				}
				
				// Hide all nodes not in these shortest paths
				for (Node n:graph.getNodeSet()) {
					if (! visibleNodes.contains(n)) {
						n.setAttribute("ui.hide");
					}
				}
			}
			
		}
		
		// In the full view nothing is marked here, so only nodes that already carry "ui.hide" are
		// removed.
		hideEdgesAndNodes(graph);
	}
	
	/**
	 * Edges are not removed: a length of 10000 makes any route through this node far longer than
	 * routes over unit-length edges.
	 */
	private void modifyNodeForDijkstra(Node node, boolean enable) {
		for (Edge edge:node.getEachEdge()) {
			if (enable) {
				edge.setAttribute("length", new Object[] { "1" });
			} else {
				edge.setAttribute("length", new Object[] { "10000" });
			}
		}
	}

	/**
	 * Search for marked nodes (hidden) and remove them from the graph
	 */
	private void hideEdgesAndNodes(Graph graph) {
		// Edges and nodes are gathered first and removed afterwards, so the graph is not changed
		// while its node set is being iterated; edges go before their nodes.
		Set<Edge> edgesToRemove = new HashSet<Edge>();
		Set<Node> nodesToRemove = new HashSet<Node>();
		for (Node n : graph.getNodeSet()) {
			if (n.hasAttribute("ui.hide")) {
				for (Edge e : n.getEdgeSet()) {
					edgesToRemove.add(e);
				}
				nodesToRemove.add(n);
			}
		}
		for (Edge e : edgesToRemove) {
			graph.removeEdge(e);
		}
		for (Node n : nodesToRemove) {
			graph.removeNode(n);
		}
	}

	/**
	 * Returns the number of patients in which said gene is affected
	 */
	private int countAffectedPatients(Gene gene) {
		// Counts patients, not variants, since each patient's map holds a gene at most once.
		int count = 0;
		for (Map<Gene, Color> affectedSet:affectedGenes) {
			if (affectedSet.containsKey(gene)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Returns the node for the gene, creating and styling it if it does not exist yet
	 */
	private Node getNode(Graph graph, List<Gene> selectedGenes, Gene gene, Map<String, Node> nodeMap) {
		// Nodes are keyed by gene ID; the first call creates and styles the node, and later calls
		// return the same one.
		if (!nodeMap.containsKey(gene.getID())) {
			Node node = graph.addNode(gene.getID());
			node.addAttribute("ui.label", gene.getName());
			if (selectedGenes.contains(gene)) {
				node.addAttribute("ui.class", "main");
				node.setAttribute("layout.weight", 5);
				node.setAttribute("z", 3);
				// Stroke width grows with the fraction of affected patients
				int affected = countAffectedPatients(gene);
				if (patients.size()>0) {
					// With 2 of 4 patients affected the width is (int)(1 + 0.5 × 7) = 4; it is 8
					// when all patients are affected and 1 when none is.
					int strokeWidth = (int) (1 + (1.0*affected / patients.size()) * 7);
					node.setAttribute("ui.style", "stroke-width: "+strokeWidth+";");
				}
				
			} else {
				int affected = countAffectedPatients(gene);
				if (affected > 0) {
					node.addAttribute("ui.class", "affected");	
					node.setAttribute("z", 2);
				} else {
					node.setAttribute("z", 1);
				}

				int selectedNeighbours = 0;
				for (Gene interactor : gene.getInteractions()) {
					if (selectedGenes.contains(interactor)) {
						selectedNeighbours++;
					}
				}

				node.setAttribute("layout.weight", 2);
			}
			nodeMap.put(gene.getID(), node);
		}
		Node node = nodeMap.get(gene.getID());

		return node;
	}

	@Override
	protected void updateGraph(Graph graph) {
		// A selected shortest-path item means full = false, which gives the reduced graph.
		createGraph(graph, ! shortestPathItem.isSelected());
	}

	private org.graphstream.graph.Graph createGraph(Graph graph, boolean full) {
		createInteractionsGraph(graph, genes, full);
		return graph;
	}

	@Override
	protected String getCSS() {
		// The classes main, patient and affected match the ui.class values set in getNode and on
		// patient nodes; a per-node stroke-width in ui.style replaces the default of 2.
		return "node{\n" + "size: 50px, 50px;\n" + "stroke-mode: plain;\n" + "stroke-color: #bababa;\n"
				+ "stroke-width: 2;\n" + "fill-color: #d6d6d6;\n" + "text-alignment: center;\n" + "}\n\n"
				+ "node.main{\n" + "fill-color: #fccfcf;\n" + "}" 
				+ "node.patient{\n" + "shape: diamond;\n" + "fill-color: #8BC34A;\n" + "}" 
				+ "node.affected{\n" + "fill-color: #90addb;\n" + "}";
	}
}
