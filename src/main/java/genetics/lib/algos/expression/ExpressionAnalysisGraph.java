/*
 * Writes a gene interaction network built from expression results through a GraphWriter. The
 * constructor indexes three result lists by gene, keeping one region type. exportGraph collects
 * the selected genes, plus their interaction partners when enabled, and writes one node per gene
 * name labelled with expression direction and analysis level. It then writes edges between the
 * written genes. The setters affect output only when called before exportGraph.
 */
package genetics.lib.algos.expression;

import genetics.apps.framework.gui.tools.compare.expression.ExpressionResult;
import genetics.lib.data.expression.data.ExpressedRegion;
import genetics.lib.data.genes.Gene;
import genetics.lib.data.graph.GraphWriter;
import genetics.lib.data.graph.GraphWriterFactory;
import genetics.lib.resources.ontology.GeneOntologyElement;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExpressionAnalysisGraph {
    /**
     * allRegions supplies fold change and coding type, while filteredRegions and selectedRegions
     * only decide a node's level.
     */
    private final Map<Gene, ExpressionResult> allRegions;
    private final Map<Gene, ExpressionResult> filteredRegions;
    private final Map<Gene, ExpressionResult> selectedRegions;

    private boolean useInteractions = false;
    private boolean useUnexpressed = false;
    private boolean addGeneOntology = false;
    private boolean useUnfiltered = false;

    public ExpressionAnalysisGraph(final List<ExpressionResult> allRegions,
                                   final List<ExpressionResult> filteredRegions, final List<ExpressionResult> selectedRegions,
                                   final ExpressedRegion.ExpressedRegionType type) {
        this.allRegions = createMapFromExpressions(allRegions, type);
        this.filteredRegions = createMapFromExpressions(filteredRegions, type);
        this.selectedRegions = createMapFromExpressions(selectedRegions, type);
    }

    /**
     * Entries of other region types are dropped, and a later entry for the same gene replaces an
     * earlier one.
     */
    private Map<Gene, ExpressionResult> createMapFromExpressions(
            final List<ExpressionResult> list, final ExpressedRegion.ExpressedRegionType type) {
        Map<Gene, ExpressionResult> map = new HashMap<>();
        for (ExpressionResult entry : list) {
            if (!entry.getRegion().getType().equals(type)) {
                continue;
            }
            map.put(entry.getRegion().getGene(), entry);
        }
        return map;
    }

    public void setUseInteractions(final boolean useInteractions) {
        this.useInteractions = useInteractions;
    }

    public void setUseUnexpressed(final boolean useUnexpressed) {
        this.useUnexpressed = useUnexpressed;
    }

    public void setUseUnfiltered(final boolean useUnfiltered) {
        this.useUnfiltered = useUnfiltered;
    }

    public void exportGraph(File file) throws IOException {
        GraphWriter writer = GraphWriterFactory.createWriter(file);
        try {
        Set<Gene> genes = new HashSet<>();
        // Node ids are numbered from 0 in discovery order and keyed by gene name.
        Map<String, Integer> ids = new HashMap<>();
        //Collect genes
        int geneId = 0;
        for (ExpressionResult result : selectedRegions.values()) {
            Gene gene = result.getRegion().getGene();
            if (!genes.contains(gene)) {
                genes.add(gene);
                ids.put(gene.getName(), geneId++);
            }
            // Partners are gathered whether or not they have expression results, and the filters
            // below then decide whether they are written.
            if (useInteractions) {
                for (Gene interaction : gene.getInteractions()) {
                    if (!genes.contains(interaction)) {
                        genes.add(interaction);
                        ids.put(interaction.getName(), geneId++);
                    }
                }
            }
        }

        //Write genes
        Map<String, String> nodeKeys = new HashMap<>();
        Set<Gene> filteredGenes = new HashSet<>();
        Set<String> geneNames = new HashSet<>();
        for (Gene gene : genes) {
            // Ensures one node per gene name, even when distinct Gene objects share a name.
            if (geneNames.contains(gene.getName())) {
                continue;
            }
            ExpressionResult region = allRegions.get(gene);
            String expression = "none";
            String level = "analysed";
            String type = "";
            if (region != null) {
                double fc = region.getFoldChange();
                // For example, 1.5 gives "up", 0.5 gives "down", and 1.0 or exactly 1.3 or 0.7
                // gives "stable".
                if (fc > 1.3) {
                    expression = "up";
                } else if (fc < 0.7) {
                    expression = "down";
                } else {
                    expression = "stable";
                }
                // Level priority is selected, then filtered. Genes that are only analysed are
                // written just when useUnfiltered is set.
                if (selectedRegions.containsKey(gene)) {
                    level = "selected";
                } else if (filteredRegions.containsKey(gene)) {
                    level = "filtered";
                } else if (!useUnfiltered) {
                    continue;
                }
                type = region.getRegion().getCodingType().getName();
            } else if (!useUnexpressed) {
                continue;
            }
            // All three keys are set on every pass, so the reused map never carries values from
            // the previous gene.
            nodeKeys.put("expression", expression);
            nodeKeys.put("level", level);
            nodeKeys.put("type", type);
            writer.addNode(ids.get(gene.getName()), gene.getName(), nodeKeys);
            filteredGenes.add(gene);
            geneNames.add(gene.getName());
        }
        //Write interactions
        Set<Gene> finished = new HashSet<>();
        Map<String, String> edgeKeys = new HashMap<>();
        // finished holds genes already processed, so an edge A-B written from A is not written
        // again from B. A self-interaction is still written once.
        for (Gene gene : filteredGenes) {
            for (Gene interaction : gene.getInteractions()) {
                if (filteredGenes.contains(interaction) && !finished.contains(interaction)) {
                    edgeKeys.put("type", "interactome");
                    String interactionPartners = "";
                    edgeKeys.put("partners", "");
                    writer.addEdge(ids.get(gene.getName()), ids.get(interaction.getName()), edgeKeys);
                }
            }
            finished.add(gene);
        }

        } finally {
            // The writer is closed even when writing fails.
            writer.close();
        }
    }

    private void addGoInteractions(final GraphWriter writer, final Set<Gene> genes) throws IOException {
        for (Gene gene : genes) {
            for (GeneOntologyElement element : gene.getOntologies()) {

            }
        }
    }

    private static int activeNeighbours(final Gene gene, final Map<String, Double> foldChange) {
        int counter = 0;
        for (Gene interaction : gene.getInteractions()) {
            if (foldChange.containsKey(interaction.getName())) {
                counter++;
            }
        }
        return counter;
    }
}
