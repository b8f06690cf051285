/*
 * Builds the Swing popup-menu content that lets a user look up the genes around a variant in
 * external databases and browse their annotations. Entry points take a variant or a gene list. For
 * each gene they collect link actions, including gene plugins loaded once from a resource file
 * into a shared static list, and then attach submenus for interactions, tissue expression,
 * phenotypes, ontologies, pathways and transcripts. When several genes are shown, their annotation
 * lists are merged into frequency-ranked menus. Separate helpers format marked-type labels and
 * keyboard shortcuts, rewrite a variant's local-occurrence name, and create buttons that export
 * and import filter settings as XML.
 */
package genetics.lib.gui.variants;

import genetics.apps.framework.data.internal.settings.filters.FilterReader;
import genetics.apps.framework.data.internal.settings.filters.FilterSettingsFactory;
import genetics.apps.framework.data.internal.settings.filters.FilterWriter;
import genetics.apps.visualization.viewer.gui.tools.VariantPopup;
import genetics.lib.data.genes.Gene;
import genetics.lib.data.genes.Transcript;
import genetics.lib.data.reference.Reference;
import genetics.lib.data.variants.KnownVariants;
import genetics.lib.data.variants.VariantStored;
import genetics.lib.gui.FileEndingFilter;
import genetics.lib.gui.HtmlTools;
import genetics.lib.gui.Icons;
import genetics.lib.gui.SwingTools;
import genetics.lib.gui.graphs.interactome.AbstractInteractomeDialog;
import genetics.lib.gui.graphs.interactome.VariantsIntractomeGraph;
import genetics.lib.gui.variants.annotations.AnnotationsGUI;
import genetics.lib.gui.variants.filters.VariantFiltersList;
import genetics.lib.gui.variants.plugins.GenePlugin;
import genetics.lib.gui.variants.plugins.InfoPlugin;
import genetics.lib.gui.variants.plugins.PluginLoader;
import genetics.lib.gui.variants.plugins.PluginType;
import genetics.lib.gui.widgets.IconButton;
import genetics.lib.plugins.variants.AbstractVariantsPlugin;
import genetics.lib.resources.annnotations.DirectedAcyclicGraphAnnotation;
import genetics.lib.resources.annnotations.GeneAnnotation;
import genetics.lib.resources.expression.TissueExpression;
import genetics.lib.resources.expression.data.ProteinAtlasLevel;
import genetics.lib.resources.geneinfo.GenesFactory;
import genetics.lib.resources.geneinfo.LRG.GenesLRG;
import genetics.lib.resources.geneinfo.ensembl.GenesEnsembl;
import genetics.lib.resources.geneinfo.refseq.RefSeqGenes;
import genetics.lib.resources.genome.species.Human;
import genetics.lib.resources.ontology.GeneOntologyElement;
import genetics.lib.resources.ontology.go.GeneOntologyImpl;
import genetics.lib.resources.pathways.Pathway;
import genetics.lib.resources.pathways.kegg.PathwayKegg;
import genetics.lib.resources.pathways.wikipathway.PathwayWiki;
import genetics.lib.resources.phenotypes.Phenotype;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.FileTools;
import genetics.lib.tools.Triplet;
import genetics.lib.tools.Utils;
import genetics.lib.tools.variants.Consequence;
import genetics.lib.tools.variants.HGVSDNA;
import genetics.lib.tools.variants.HGVSProtein;
import genetics.lib.tools.variants.VariantTools;

import htsjdk.samtools.util.Tuple;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.math3.util.Pair;
import org.xml.sax.SAXException;

public class VariantGuiUtils {

	/**
	 * Looked up through FileTools.getFileUrl when the class loads; if it cannot be found, only a
	 * warning is logged and the plugin list stays empty.
	 */
	private static final String GENE_PLUGINS_FILE = "/configs/genePlugins.txt";

	private static final ImageIcon WEB_ICON = Icons.getWeb();
	/**
	 * Used as the chunk size for every long list in this class: annotation menus, interaction
	 * menus and the interaction split threshold, not only for phenotypes.
	 */
	private static final int MAX_PHENOTYPE_MENU_SIZE = 25;
	/**
	 * A gene list of this size or larger gets no per-gene submenus, but a list of more than one
	 * gene still gets the merged annotation menus.
	 */
	private static final int MAX_GENE_COUNT = 60;
	/**
	 * Formats fractions as percentages with at most one decimal, so 0.375 becomes "37.5%" and 0.5
	 * becomes "50%".
	 */
	private static final NumberFormat PERCENT_FORMATTER = new DecimalFormat("##.#%");

	/**
	 * Shared by all callers and filled by the static block and addPlugin; addGeneInfoPlugin offers
	 * each available plugin in list order for every gene.
	 */
	private static final List<GenePlugin> genePlugins;
	static {
		genePlugins = new ArrayList<>();

		URL fileUrl = FileTools.getFileUrl(GENE_PLUGINS_FILE);

		if (fileUrl != null) {
			try (InputStream in = fileUrl.openStream()) {
				// The loader groups plugins by type, and only the Gene group is read here; entries
				// that are not GenePlugin instances are reported and skipped.
				for (InfoPlugin plugin : PluginLoader.loadPlugins(in).get(PluginType.Gene))
					if (plugin instanceof GenePlugin)
						addPlugin((GenePlugin) plugin);
					else
						Utils.warning("Plugin " + plugin.getName() + " is not of type " + GenePlugin.class.getName());
			} catch (FileNotFoundException e) {
				// Read failures are logged without rethrowing, so class initialisation still
				// completes and the menus simply show no plugin actions.
				Utils.logException(e, false);
			} catch (IOException e) {
				Utils.logException(e, false);
			}
		} else
			Utils.warning("Could not find gene plugins " + GENE_PLUGINS_FILE);
	}

	/**
	 * An entry equal to the new plugin (by equals) is replaced at its current index, which keeps
	 * its menu position; otherwise the plugin is appended. The method is synchronized on the class
	 * so concurrent registrations do not interleave the contains/set/add steps.
	 */
	public static synchronized void addPlugin(GenePlugin plugin) {

		if (genePlugins.contains(plugin))
			genePlugins.set(genePlugins.indexOf(plugin), plugin);
		else
			genePlugins.add(plugin);
	}

	/**
	 * Display record for one annotation menu entry. A negative percentage means no frequency text
	 * is shown, weight orders entries within a single-gene ontology group, and count is the number
	 * of genes sharing a merged annotation.
	 */
	private static class AnnotationElement {

		public final String name;
		public final String url;
		public final double percentage;
		public final int weight;
		public final int count;
		public final String description;

		public AnnotationElement(String name, String description, String url, double percentage, int weight, int count) {
			this.name = name;
			this.description = description;
			this.url = url;
			this.percentage = percentage;
			this.weight = weight;
			this.count = count;
		}

		public String getName() {
			return name;
		}

		public String getUrl() {
			return url;
		}

		public double getFrequency() {
			return percentage;
		}

		public int getCount() {
			return count;
		}

		public String getDescription() {
			return description;
		}
	}

	/**
	 * Adds the variant-info submenu from VariantPopup when one is available, then the gene
	 * section. defaultTranscripts marks RoI transcripts, whose labels are underlined.
	 */
	public static void addVariantPluginMenu(Window window, JPopupMenu menu, Reference reference, VariantGensearch variant, Transcript transcript, List<AbstractVariantsPlugin> plugins, Set<Transcript> defaultTranscripts) {

		JMenuItem infos = VariantPopup.getVariantInfoMenu(plugins, window, variant, transcript);

		if (infos != null) {
			menu.add(infos);
		}

		List<Gene> genes = getGenesOnVariant(variant);

		if (genes.size() > 0) {
			// The separator is added only when gene entries follow, so a menu without genes does
			// not end on a separator.
			menu.addSeparator();
			addGeneInfoPlugin(menu, genes, reference, variant, defaultTranscripts);
		}
	}

	/**
	 * Keeps a gene if it has at least one usable identifier: an Ensembl or LRG id, an NCBI id of
	 * zero or more, or a non-empty name. A null variant yields an empty list rather than null.
	 */
	public static List<Gene> getGenesOnVariant(VariantGensearch variant) {
		List<Gene> genes = new ArrayList<>();

		if (variant != null)
			for (int i = 0; i < variant.getGenesCount(); i++) {
				Gene gene = variant.getGene(i);
				if (!gene.getEnsemblId().isEmpty() || !gene.getLRGId().isEmpty() || gene.getNCBIId() >= 0 || !gene.getName().isEmpty())
					genes.add(gene);
			}
		return genes;

	}

	/**
	 * Convenience form that derives the genes from the variant and marks no transcript as RoI.
	 */
	public static boolean addGeneInfoPlugin(JPopupMenu menu, Reference reference, VariantGensearch variant) {
		List<Gene> genes = getGenesOnVariant(variant);
		return addGeneInfoPlugin(menu, genes, reference, variant, Collections.emptySet());
	}

	/**
	 * Gene-only form: with no variant and no reference, transcript labels carry no HGVS names or
	 * consequences.
	 */
	public static boolean addGeneInfoPlugin(JPopupMenu menu, List<Gene> genes) {
		return addGeneInfoPlugin(menu, genes, null, null, Collections.emptySet());
	}

	/**
	 * Builds one submenu per gene and then, for more than one gene, merged annotation menus. The
	 * return value only tells whether the gene list was non-empty, not whether anything was added.
	 */
	public static boolean addGeneInfoPlugin(JPopupMenu menu, List<Gene> genes, Reference reference, VariantGensearch variant, Set<Transcript> defaultTranscripts) {

		JMenu geneMenu = null;

		// Once the list has more than four genes, the per-gene submenus go under one "Gene
		// information" submenu instead of directly into the popup.
		if (genes.size() > 4) {
			geneMenu = new JMenu("Gene information");
			menu.add(geneMenu);
		}

		// Remembers whether the previous gene in the grouped menu contained the variant position,
		// so a separator can split the genes that contain it from those that follow.
		boolean lastGeneOnVariant = false;

		if (genes.size() < MAX_GENE_COUNT)
			for (Gene gene : genes) {

				// Ordered list of link actions for this gene; a null entry is turned into a
				// separator when the actions are added to the menu.
				List<Action> actions = new ArrayList<>();

				// These links are built from the Ensembl id, so a gene without one gets none of
				// them, not even the expression link.
				if (!gene.getEnsemblId().isEmpty()) {
					actions.add(new AbstractAction("Open " + gene.getName() + " in Ensembl", Icons.getEnsembl()) {
						public void actionPerformed(ActionEvent arg0) {
							String searchUrl = GenesEnsembl.getGeneSearchUrlStatic(gene.getChromosome().getSpecies(), gene.getChromosome().getVersion()) + gene.getEnsemblId();
							SwingTools.openBrowser(searchUrl);
						}
					});
					actions.add(new AbstractAction("Open " + gene.getName() + " in Expression Atlas", Icons.getEBI()) {
						public void actionPerformed(ActionEvent arg0) {
							String searchUrl = "http://www.ebi.ac.uk/gxa/genes/" + gene.getEnsemblId();
							SwingTools.openBrowser(searchUrl);
						}
					});

					// The protein-level link is offered only when the gene carries
					// expressed-tissue data.
					if (gene.getExpressedTissues().size() > 0) {
						actions.add(new AbstractAction("Open " + gene.getName() + " in Protein Atlas", Icons.getEBI()) {
							public void actionPerformed(ActionEvent arg0) {
								String searchUrl = "http://www.proteinatlas.org/" + gene.getEnsemblId() + "-" + gene.getName() + "/";
								SwingTools.openBrowser(searchUrl);
							}
						});
					}
				}
				if (gene.getNCBIId() >= 0) {
					actions.add(new AbstractAction("Open " + gene.getName() + " in NCBI", Icons.getSmallNCBI()) {
						public void actionPerformed(ActionEvent arg0) {
							String searchUrl = RefSeqGenes.getGeneSearchURLStatic(gene);
							SwingTools.openBrowser(searchUrl);
						}
					});
				}
				if (!gene.getLRGId().isEmpty()) {
					actions.add(new AbstractAction("Open " + gene.getName() + " in LRG", Icons.getWeb()) {
						public void actionPerformed(ActionEvent arg0) {
							String searchUrl = GenesLRG.getGeneSearchUrlStatic(gene);
							SwingTools.openBrowser(searchUrl);
						}
					});

				}

				if (gene.getOmimId() != -1)
					actions.add(new AbstractAction("Open " + gene.getName() + " in OMIM", Icons.getSmallOMIM()) {
						public void actionPerformed(ActionEvent arg0) {
							String searchUrl = "http://www.omim.org/entry/" + gene.getOmimId();
							SwingTools.openBrowser(searchUrl);
						}
					});

				// These two links are name-based and are added only for genes whose chromosome
				// species is Human.
				if (gene.getChromosome().getSpecies() instanceof Human) {

					actions.add(new AbstractAction("Open " + gene.getName() + " on HGMD", Icons.getWeb()) {
						public void actionPerformed(ActionEvent arg0) {
							String searchUrl = "http://www.hgmd.cf.ac.uk/ac/gene.php?gene=" + gene.getName();
							SwingTools.openBrowser(searchUrl);
						}
					});

					actions.add(new AbstractAction("Open " + gene.getName() + " on VarSome", Icons.getVarsome()) {
						public void actionPerformed(ActionEvent arg0) {
							String searchUrl = "https://varsome.com/gene/" + gene.getName();
							SwingTools.openBrowser(searchUrl);
						}
					});

				}

				// Plugin actions come after the built-in links and before the Entrez-based group,
				// in the order of genePlugins.
				for (GenePlugin plugin : genePlugins) {
					if (plugin.isAvailable(gene)) {
						actions.add(plugin.getAction(gene));
					}
				}

				if (gene.getEntrezId() >= 0) {
					actions.add(new AbstractAction("Open " + gene.getName() + " in Entrez", Icons.getEntrez()) {

						public void actionPerformed(ActionEvent arg0) {
							String searchUrl = "http://www.ncbi.nlm.nih.gov/gene/" + gene.getEntrezId();
							SwingTools.openBrowser(searchUrl);
						}
					});
					// Separates the Entrez link from the two search links that follow it.
					actions.add(null);

					if (gene.getChromosome().getSpecies() instanceof Human)
						actions.add(new AbstractAction("Search " + gene.getName() + " on ClinVar", Icons.getSmallNCBI()) {

							public void actionPerformed(ActionEvent arg0) {
								String searchUrl = "http://www.ncbi.nlm.nih.gov/clinvar/?term=" + gene.getEntrezId() + "[gid]";
								SwingTools.openBrowser(searchUrl);
							}
						});

					actions.add(new AbstractAction("Search " + gene.getName() + " pathways", Icons.getSmallNCBI()) {

						public void actionPerformed(ActionEvent arg0) {
							String searchUrl = "http://www.ncbi.nlm.nih.gov/biosystems/?term=" + gene.getEntrezId() + "[gid]";
							SwingTools.openBrowser(searchUrl);
						}
					});
				}

				// Counts non-empty annotation categories, from 0 to 6. The count only controls the
				// separators and the "Annotation list" entry; the category submenus decide for
				// themselves whether they appear.
				int annotationCategoryCount = 0;

				if (gene.getPhenotypesHPO().size() > 0)
					annotationCategoryCount++;
				if (gene.getPhenotypesOMIM().size() > 0)
					annotationCategoryCount++;
				if (gene.getPhenotypesORPHA().size() > 0)
					annotationCategoryCount++;
				if (gene.getOntologies().size() > 0)
					annotationCategoryCount++;
				if (gene.getPathways().size() > 0)
					annotationCategoryCount++;
				if (gene.getInteractionsCount() > 0)
					annotationCategoryCount++;

				JPopupMenu actionTargetMenu = menu;

				boolean isOnRoI = false;

				// A gene counts as RoI when any default transcript belongs to it; the first match
				// ends the scan.
				for (Transcript transcript : defaultTranscripts) {
					if (transcript.getGene().equals(gene)) {
						isOnRoI = true;
						break;
					}
				}

				String menuEntryName = gene.getName() + " information";
				if (isOnRoI)
					menuEntryName = "<html><u>" + menuEntryName + "</u></html>";

				JMenu subMenu = new JMenu(menuEntryName);
				subMenu.setIcon(WEB_ICON);
				subMenu.setToolTipText(getGeneTooltip(gene, isOnRoI));
				// Every entry for this gene goes into the submenu's popup, so the earlier
				// assignment of the top-level menu is always replaced.
				actionTargetMenu = subMenu.getPopupMenu();

				if (geneMenu == null)
					menu.add(subMenu);
				else {
					// Without a variant no gene counts as containing it, so no position separators
					// appear. Example: with genes A (contains the variant) then B (does not), a
					// separator is placed between A and B.
					boolean isVariantInsideGene = variant != null ? gene.isPointInside(variant.getPosition()) : false;

					if (lastGeneOnVariant && !isVariantInsideGene)
						geneMenu.addSeparator();

					lastGeneOnVariant = isVariantInsideGene;
					geneMenu.add(subMenu);
				}

				for (Action action : actions) {
					if (action == null)
						actionTargetMenu.addSeparator();
					else
						actionTargetMenu.add(action);
				}

				// The annotation block is framed by separators before and after, both only when at
				// least one category is non-empty.
				if (annotationCategoryCount > 0)
					actionTargetMenu.addSeparator();

				if (annotationCategoryCount > 0)
					actionTargetMenu.add(new AbstractAction("Annotation list", Icons.getListIcon()) {

						public void actionPerformed(ActionEvent e) {
							AnnotationsGUI gui = new AnnotationsGUI(null, Arrays.asList(gene));
							gui.showDialog();
						}
					});

				JMenu interactionsMenu = createInteractionsMenu(gene);

				if (interactionsMenu != null)
					actionTargetMenu.add(interactionsMenu);

				JMenu tissueExpressionMenu = createTissueExpressionMenu(gene);

				if (tissueExpressionMenu != null)
					actionTargetMenu.add(tissueExpressionMenu);

				// HPO phenotypes are passed to the ontology builder because they form a graph with
				// roots, while OMIM and Orphanet lists go to the flat phenotype builder.
				JMenu phenotypeMenuHPO = createOntologyMenu(WEB_ICON, "phenotypes", gene, gene.getPhenotypesHPO());

				if (phenotypeMenuHPO != null)
					actionTargetMenu.add(phenotypeMenuHPO);

				JMenu phenotypeMenuOMIM = createPhenotypeMenu(Icons.getSmallOMIM(), gene, gene.getPhenotypesOMIM());

				if (phenotypeMenuOMIM != null)
					actionTargetMenu.add(phenotypeMenuOMIM);

				JMenu phenotypeMenuOrphanet = createPhenotypeMenu(Icons.getOrhpanet(), gene, gene.getPhenotypesORPHA());

				if (phenotypeMenuOrphanet != null)
					actionTargetMenu.add(phenotypeMenuOrphanet);

				JMenu ontologyMenu = createOntologyMenu(Icons.getGeneOntology(), "gene ontology", gene, gene.getOntologies());

				if (ontologyMenu != null)
					actionTargetMenu.add(ontologyMenu);

				JMenu pathwayMenu = createPathwayMenu(gene);

				if (pathwayMenu != null)
					actionTargetMenu.add(pathwayMenu);

				if (annotationCategoryCount > 0)
					actionTargetMenu.addSeparator();

				// Chooses singular or plural, so 1 gives "1 transcript" and 3 gives "3
				// transcripts".
				String transcriptMenuName = gene.getTranscripts() == 1 ? "1 transcript" : gene.getTranscripts() + " transcripts";
				JMenu transcriptMenu = new JMenu(transcriptMenuName);
				transcriptMenu.setIcon(Icons.getWeb());

				for (int i = 0; i < gene.getTranscripts(); i++) {
					Transcript transcript = gene.getTranscript(i);

					// The HTML label opens italic for hidden transcripts and underline for RoI
					// transcripts, then closes them in reverse order so the tags nest correctly.
					String name = "<html>";

					if (!transcript.isVisible())
						name += "<i>";

					if (defaultTranscripts.contains(transcript))
						name += "<u>";

					name += transcript.getName() + ", " + transcript.getType().getName() + " (" + transcript.getStatus();

					int codingLength = transcript.getCodingLength();

					if (codingLength > 0)
						name += ", " + codingLength + " bp";

					name += ")";

					if (defaultTranscripts.contains(transcript))
						name += "</u>";

					if (!transcript.isVisible())
						name += "</i>";

					// HGVS details are added only when a variant is present and the transcript is
					// protein-coding. A coding name that is empty or just "-" is left out.
					if (variant != null && transcript.getType() == Transcript.Type.Protein) {

						String codingName = HGVSDNA.getCodingName(variant, transcript);
						if (!codingName.isEmpty() && !"-".equals(codingName)) {
							name += ", " + codingName;
						}

						// Protein name and consequence type need the reference sequence, so
						// without one only the coding name can appear.
						if (reference != null) {

							Consequence consequence = VariantTools.getConsequence(reference, transcript, variant);
							String protein = HGVSProtein.getName(reference, transcript, variant);
							if (!name.isEmpty() && !protein.isEmpty())
								name += ", " + protein;

							name += ", " + consequence.getType().getName();
						}
					}

					name += "</html>";

					// Clicking an entry opens the transcript's page for its gene source; the
					// tooltip marks RoI membership and lists RefSeq ids.
					JMenuItem transcriptEntry = new JMenuItem(createTranscriptVisualizationAction(transcript, name));
					String tooltip = "<html>";

					if (defaultTranscripts.contains(transcript))
						tooltip += "This transcript has been defined as an <b>RoI</b><br>";

					tooltip += transcript.getBestRefSeqID(4);

					tooltip += "</html>";

					transcriptEntry.setToolTipText(tooltip);
					transcriptMenu.add(transcriptEntry);
				}
				actionTargetMenu.add(transcriptMenu);
			}

		// The merged section depends only on the number of genes, so it is also built when the
		// per-gene menus were skipped for reaching MAX_GENE_COUNT.
		if (genes.size() > 1) {
			List<Tuple<Gene, List<? extends GeneAnnotation>>> list = new ArrayList<>();

			for (Gene gene : genes)
				list.add(new Tuple<Gene, List<? extends GeneAnnotation>>(gene, gene.getPhenotypes()));

			// Each merged triplet holds a frequency in first, the genes sharing the annotation in
			// second and the annotation in third; the element count is that number of genes and
			// the weight is 0.
			List<Triplet<Double, List<Gene>, GeneAnnotation>> mergedPhenotypes = GeneOntologyImpl.mergeLists(list);

			List<AnnotationElement> phenotypeAnnotations = new ArrayList<>();

			for (Triplet<Double, List<Gene>, GeneAnnotation> element : mergedPhenotypes)
				phenotypeAnnotations.add(new AnnotationElement(element.third.getName(), element.third.getDescription(), element.third.getURLMultiple(element.second), element.first, 0, element.second.size()));

			JMenu mergedPhenotypesMenu = createAnnotationsMenu(WEB_ICON, "phenotypes", "", "Merged", phenotypeAnnotations);

			List<Tuple<Gene, List<? extends GeneAnnotation>>> ontologyList = new ArrayList<>();

			for (Gene gene : genes) {

				// Each gene's ontology terms are widened with all their ancestors, so two genes
				// annotated to different child terms still meet on a shared parent term in the
				// merged list. The set removes duplicates.
				Set<GeneAnnotation> temp = new HashSet<>(gene.getOntologies());

				for (GeneOntologyElement ontology : gene.getOntologies()) {
					temp.add(ontology);

					Set<GeneOntologyElement> set = new HashSet<>();

					ontology.getAllParents(set);

					for (GeneOntologyElement parent : set)
						temp.add(parent);
				}

				ontologyList.add(new Tuple<Gene, List<? extends GeneAnnotation>>(gene, new ArrayList<>(temp)));
			}

			List<Triplet<Double, List<Gene>, GeneAnnotation>> merged = GeneOntologyImpl.mergeLists(ontologyList);

			List<AnnotationElement> annotations = new ArrayList<>();
			for (Triplet<Double, List<Gene>, GeneAnnotation> element : merged)
				annotations.add(new AnnotationElement(element.third.getName(), element.third.getDescription(), element.third.getURLMultiple(element.second), element.first, 0, element.second.size()));

			JMenu mergedOntologyMenu = createAnnotationsMenu(Icons.getGeneOntology(), "gene ontologies", "", "Merged", annotations);
			JMenu mergedPathwaysMenu = createMergedPathwayMenu(genes);

			// One separator goes before the merged block, and only if at least one merged menu is
			// not null.
			if (mergedOntologyMenu != null || mergedPathwaysMenu != null || mergedPhenotypesMenu != null)
				menu.addSeparator();

			if (mergedPhenotypesMenu != null)
				menu.add(mergedPhenotypesMenu);

			if (mergedOntologyMenu != null)
				menu.add(mergedOntologyMenu);

			if (mergedPathwaysMenu != null)
				menu.add(mergedPathwaysMenu);
		}
		return genes.size() > 0;
	}

	/**
	 * The icon is chosen once from the gene source: LRG, Refseq, or otherwise the Ensembl icon.
	 */
	public static AbstractAction createTranscriptVisualizationAction(Transcript transcript, String name) {

		ImageIcon icon = Icons.getEnsembl();

		if (transcript.getGene().getSource() == GenesFactory.Genesource.LRG) {
			icon = Icons.getWeb();
		} else if (transcript.getGene().getSource() == GenesFactory.Genesource.Refseq) {
			icon = Icons.getSmallNCBI();
		}

		return new AbstractAction(name, icon) {

			public void actionPerformed(ActionEvent e) {

				String searchUrl;

				// The source is checked again at click time. Any source other than LRG or Refseq
				// uses the Ensembl URL built from the chromosome's species and version plus the
				// transcript's Ensembl id.
				if (transcript.getGene().getSource() == GenesFactory.Genesource.LRG) {
					searchUrl = GenesLRG.getTranscriptSearchUrlStatic(transcript);
				} else if (transcript.getGene().getSource() == GenesFactory.Genesource.Refseq) {
					searchUrl = RefSeqGenes.getTranscriptSearchUrlStatic(transcript);
				} else {
					Gene gene = transcript.getGene();
					searchUrl = GenesEnsembl.getGeneSearchUrlStatic(gene.getChromosome().getSpecies(), gene.getChromosome().getVersion()) + transcript.getEnsemblId();
				}

				SwingTools.openBrowser(searchUrl);
			}
		};
	}

	/**
	 * Merges pathways across genes and splits the results by provider type. Both present gives a
	 * parent menu holding the two submenus, one present gives that submenu alone, and neither
	 * gives null.
	 */
	private static JMenu createMergedPathwayMenu(List<Gene> genes) {

		List<Tuple<Gene, List<? extends GeneAnnotation>>> pathwayList = new ArrayList<>();

		for (Gene gene : genes)
			pathwayList.add(new Tuple<Gene, List<? extends GeneAnnotation>>(gene, gene.getPathways()));

		List<Triplet<Double, List<Gene>, GeneAnnotation>> mergedPathways = GeneOntologyImpl.mergeLists(pathwayList);

		List<AnnotationElement> pathwayAnnotationsKegg = new ArrayList<>();
		List<AnnotationElement> pathwayAnnotationsWiki = new ArrayList<>();

		for (Triplet<Double, List<Gene>, GeneAnnotation> element : mergedPathways) {

			AnnotationElement entry = new AnnotationElement(element.third.getName(), element.third.getDescription(), element.third.getURLMultiple(element.second), element.first, 0, element.second.size());

			// Pathway types other than the two handled here are reported with a warning and left
			// out of both menus.
			if (element.third instanceof PathwayWiki)
				pathwayAnnotationsWiki.add(entry);
			else if (element.third instanceof PathwayKegg)
				pathwayAnnotationsKegg.add(entry);
			else
				Utils.warning("Pathway type not supported " + element.third.getName());
		}

		JMenu menuKegg = null;

		if (pathwayAnnotationsKegg.size() > 0)
			menuKegg = createAnnotationsMenu(Icons.getKeggIcon(), "KEGG pathways", "", "Merged", pathwayAnnotationsKegg);

		JMenu menuWiki = null;

		if (pathwayAnnotationsWiki.size() > 0)
			menuWiki = createAnnotationsMenu(Icons.getWeb(), "WikiPathways", "", "Merged", pathwayAnnotationsWiki);

		if (menuKegg != null && menuWiki != null) {
			JMenu menu = new JMenu("Merged pathways");
			menu.setIcon(Icons.getWeb());

			menu.add(menuKegg);
			menu.add(menuWiki);

			return menu;
		} else if (menuKegg != null)
			return menuKegg;
		else
			return menuWiki;
	}

	/**
	 * Interaction entries are plain items with no action; the tooltip is set only when the partner
	 * gene has a non-empty description.
	 */
	private static JMenuItem createInteractionMenuEntry(Gene gene) {
		JMenuItem menuItem = new JMenuItem(gene.getName());

		if (gene.getDescription() != null && !gene.getDescription().isEmpty())
			menuItem.setToolTipText(getGeneTooltip(gene, false));

		return menuItem;
	}

	/**
	 * Expects a non-null description, since isEmpty is called on it; an empty description leaves
	 * only the ID line.
	 */
	private static String getGeneTooltip(Gene gene, boolean isOnRoI) {

		String tooltip = "<html>";

		tooltip += "ID : " + gene.getID() + "<br><br>";
		tooltip += gene.getDescription().isEmpty() ? "" : getDescriptionText(gene.getDescription(), false);

		if (isOnRoI)
			tooltip += "<br>This gene has at least one transcript defined as an RoI";

		tooltip += "</html>";

		return tooltip;
	}

	/**
	 * Returns null when there are no interactions. Otherwise it offers a list dialog, a graph view
	 * and the partner names sorted by name.
	 */
	private static JMenu createInteractionsMenu(Gene gene) {

		if (gene.getInteractionsCount() == 0)
			return null;

		JMenu menu = new JMenu(gene.getInteractionsCount() + " interactions");

		// A sorted copy, so the gene's own collection keeps its order; the list dialog and the
		// entries below both use this copy.
		List<Gene> interactions = new ArrayList<>(gene.getInteractions());

		Collections.sort(interactions, new Comparator<Gene>() {

			public int compare(Gene o1, Gene o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});

		menu.add(new AbstractAction("Interaction list", Icons.getListIcon()) {

			public void actionPerformed(ActionEvent e) {
				AnnotationsGUI gui = new AnnotationsGUI(null, interactions);
				gui.showDialog();
			}
		});

		menu.add(new AbstractAction("View interactions", Icons.getGraph2Icon()) {

			public void actionPerformed(ActionEvent e) {
				AbstractInteractomeDialog dialog = new VariantsIntractomeGraph(null, Collections.emptyList(), Arrays.asList(gene), Collections.EMPTY_LIST);

				dialog.showDialog();
			}
		});

		menu.addSeparator();

		// Fewer than 25 partners are listed directly. Otherwise they go into chunks of 25 labelled
		// from 1, so 60 partners give "1 - 25", "26 - 50" and "51 - 60".
		if (gene.getInteractionsCount() < MAX_PHENOTYPE_MENU_SIZE) {

			for (Gene interaction : interactions) {
				menu.add(createInteractionMenuEntry(interaction));
			}

		} else {
			int interactionIndex = 0;
			for (int i = 0; i < Math.ceil(gene.getInteractionsCount() / (double) MAX_PHENOTYPE_MENU_SIZE); i++) {

				int start = i * MAX_PHENOTYPE_MENU_SIZE + 1;
				int end = (i + 1) * MAX_PHENOTYPE_MENU_SIZE;
				end = Math.min(end, interactions.size());
				JMenu subMenu = new JMenu(start + " - " + end);

				for (int loop = 0; loop < MAX_PHENOTYPE_MENU_SIZE && interactionIndex < gene.getInteractionsCount(); loop++) {
					subMenu.add(createInteractionMenuEntry(interactions.get(interactionIndex++)));
				}

				menu.add(subMenu);
			}
		}

		return menu;
	}

	/**
	 * Returns null when there are no expressed tissues. Otherwise tissues are grouped under their
	 * parent, and parents and children are each sorted by TissueExpression's natural order.
	 */
	private static JMenu createTissueExpressionMenu(Gene gene) {

		if (gene.getExpressedTissues().size() == 0)
			return null;

		JMenu menu = new JMenu(gene.getExpressedTissues().size() + " expressed Tissues");
		menu.setIcon(Icons.getProteinAtlas());

		Map<TissueExpression, List<TissueExpression>> hirarchy = new HashMap<>();

		for (TissueExpression tissue : gene.getExpressedTissues()) {
			if (!hirarchy.containsKey(tissue.getParent()))
				hirarchy.put(tissue.getParent(), new ArrayList<TissueExpression>());

			hirarchy.get(tissue.getParent()).add(tissue);
		}

		List<TissueExpression> roots = new ArrayList<>(hirarchy.keySet());

		Collections.sort(roots);

		ProteinAtlasLevel lastLevel = null;
		for (TissueExpression root : roots) {
			JMenu group = new JMenu(root.getName() + " : " + root.getLevel().getName() + " (" + root.getChildren().size() + ")");

			List<TissueExpression> children = hirarchy.get(root);

			Collections.sort(children);

			for (TissueExpression child : children)
				group.add(new JMenuItem(child.getName() + " : " + child.getLevel().getName()));

			// A separator goes between consecutive parent groups whose expression levels differ,
			// never before the first group.
			if (lastLevel != null && lastLevel != root.getLevel())
				menu.addSeparator();

			lastLevel = root.getLevel();

			menu.add(group);
		}

		return menu;
	}

	/**
	 * A non-negative frequency adds the count and percentage, so count 3 with 0.5 gives "name, 3 (
	 * 50% )"; single-gene entries pass -1 and show the name only.
	 */
	private static AbstractAction createOntologyAction(final AnnotationElement element) {

		String name = element.getName();

		if (element.getFrequency() >= 0)
			name += ", " + element.getCount() + " ( " + PERCENT_FORMATTER.format(element.getFrequency()) + " )";

		return new AbstractAction(name, WEB_ICON) {

			public void actionPerformed(ActionEvent e) {

				// An entry without a URL still appears, but clicking it does nothing.
				if (element.getUrl() != null)
					SwingTools.openBrowser(element.getUrl());
			}
		};
	}

	/**
	 * Public variant for callers that have only a name, URL and frequency; a negative frequency
	 * leaves the name unchanged.
	 */
	public static AbstractAction createPhenotypeAction(String name, final String url, double frequency) {

		if (frequency >= 0)
			name += ", " + PERCENT_FORMATTER.format(frequency);

		return new AbstractAction(name, WEB_ICON) {

			public void actionPerformed(ActionEvent arg0) {
				SwingTools.openBrowser(url);
			}
		};
	}

	private static JMenuItem createMenuItem(AnnotationElement element) {

		AbstractAction action = createOntologyAction(element);

		JMenuItem menuItem = new JMenuItem(action);
		// An empty description gives a null tooltip, and Swing shows no tooltip for null text.
		menuItem.setToolTipText(getDescriptionText(element.getDescription()));

		return menuItem;
	}

	public static String getDescriptionText(String description) {
		return getDescriptionText(description, true);
	}

	/**
	 * Returns null for an empty description and throws for a null one. Each ". " becomes a line
	 * break; only when the result is longer than 30 characters is a break also added after each
	 * ");".
	 */
	public static String getDescriptionText(String description, boolean wrapInHTML) {

		String tooltip = null;

		if (!description.isEmpty()) {
			tooltip = "";

			if (wrapInHTML)
				tooltip = "<html>";

			String desc = description.replaceAll("\\. ", ".<br>");

			if (desc.length() > 30)
				desc = desc.replaceAll("\\);", "\\);<br>");

			tooltip += desc;

			if (wrapInHTML)
				tooltip += "</html>";
		}

		return tooltip;
	}

	/**
	 * Returns null for an empty list, so callers can skip absent categories. The label joins gene
	 * name, provider and type with the element count in brackets.
	 */
	private static JMenu createAnnotationsMenu(ImageIcon icon, String annotationType, String provider, String geneName, List<AnnotationElement> annotations) {

		if (annotations.size() > 0) {
			JMenu menu = new JMenu(geneName + " " + provider + " " + annotationType + " (" + annotations.size() + ")");

			menu.setIcon(icon);

			// Exactly 25 elements stay flat. Above that, element i goes to chunk i / 25, and chunk
			// labels start from 0, so 60 elements give "0-25", "25-50" and "50-60".
			if (annotations.size() > MAX_PHENOTYPE_MENU_SIZE) {

				JMenu[] annotationMenus = new JMenu[(int) Math.ceil(annotations.size() / (double) MAX_PHENOTYPE_MENU_SIZE)];

				for (int i = 0; i < annotationMenus.length; i++) {

					annotationMenus[i] = new JMenu((i * MAX_PHENOTYPE_MENU_SIZE) + "-" + Math.min(annotations.size(), ((i + 1) * MAX_PHENOTYPE_MENU_SIZE)));

				}

				int index = 0;

				for (AnnotationElement element : annotations) {
					annotationMenus[index / (MAX_PHENOTYPE_MENU_SIZE)].add(createMenuItem(element));
					index++;
				}

				for (JMenu phenotypeMenu : annotationMenus) {
					menu.add(phenotypeMenu);
				}

			} else {
				for (AnnotationElement element : annotations)
					menu.add(createMenuItem(element));
			}

			return menu;
		}
		return null;
	}

	/**
	 * Groups one gene's graph annotations by root term. Within a root, entries are sorted by
	 * ascending depth; percentage -1 hides frequencies. No roots gives null, one root gives a flat
	 * menu, and several roots give one submenu per root.
	 */
	public static JMenu createOntologyMenu(ImageIcon icon, String text, Gene gene, List<? extends DirectedAcyclicGraphAnnotation<? extends DirectedAcyclicGraphAnnotation<?>>> ontologies) {

		Map<DirectedAcyclicGraphAnnotation<?>, List<AnnotationElement>> rootMapping = new HashMap<>();

		for (DirectedAcyclicGraphAnnotation<? extends DirectedAcyclicGraphAnnotation<?>> element : ontologies) {

			if (!rootMapping.containsKey(element.getRoot()))
				rootMapping.put(element.getRoot(), new ArrayList<AnnotationElement>());

			AnnotationElement annotation = new AnnotationElement(element.getName(), element.getDescription(), element.getURL(gene), -1, element.getDepth(), 1);

			rootMapping.get(element.getRoot()).add(annotation);
		}

		// Sorting by weight, which here is the term depth, puts shallower and more general terms
		// first.
		for (DirectedAcyclicGraphAnnotation<?> root : rootMapping.keySet())
			Collections.sort(rootMapping.get(root), new Comparator<AnnotationElement>() {

				public int compare(AnnotationElement arg0, AnnotationElement arg1) {
					return arg0.weight - arg1.weight;
				}
			});

		// Provider is null for an empty list, but that case returns null just below, so "null"
		// never reaches a label.
		String provider = getProviderName(ontologies);

		if (rootMapping.keySet().size() == 0)
			return null;
		else if (rootMapping.keySet().size() == 1)
			return createAnnotationsMenu(icon, text, provider, gene.getName(), rootMapping.values().iterator().next());
		else {

			JMenu intermediate = new JMenu(gene.getName() + " " + provider + " " + text);
			intermediate.setIcon(icon);

			List<Pair<Integer, DirectedAcyclicGraphAnnotation<?>>> roots = new ArrayList<>();

			for (DirectedAcyclicGraphAnnotation<?> root : rootMapping.keySet()) {
				roots.add(new Pair<Integer, DirectedAcyclicGraphAnnotation<?>>(rootMapping.get(root).size(), root));
			}

			// Root submenus are ordered by descending number of terms, so the largest group comes
			// first.
			Collections.sort(roots, new Comparator<Pair<Integer, DirectedAcyclicGraphAnnotation<?>>>() {

				public int compare(Pair<Integer, DirectedAcyclicGraphAnnotation<?>> o1, Pair<Integer, DirectedAcyclicGraphAnnotation<?>> o2) {
					return o2.getFirst() - o1.getFirst();
				}

			});

			for (Pair<Integer, DirectedAcyclicGraphAnnotation<?>> root : roots) {
				String name = "Unknown";

				// A null root key is allowed in the map and is shown as "Unknown"; each root list
				// is non-empty, so none of these submenus is null.
				if (root.getValue() != null)
					name = root.getValue().getName();

				intermediate.add(createAnnotationsMenu(icon, text, "type", name, rootMapping.get(root.getValue())));
			}
			return intermediate;
		}
	}

	/**
	 * Builds a flat phenotype menu with weights from depth but no sorting, so entries stay in list
	 * order; an empty list gives null.
	 */
	private static JMenu createPhenotypeMenu(ImageIcon icon, Gene gene, List<Phenotype> phenotypesList) {

		List<AnnotationElement> annotations = new ArrayList<>();

		for (Phenotype temp : phenotypesList)
			annotations.add(new AnnotationElement(temp.getName(), temp.getDescription(), temp.getURL(gene), -1, temp.getDepth(), 1));

		return createAnnotationsMenu(icon, "phenotypes", getProviderName(phenotypesList), gene.getName(), annotations);
	}

	/**
	 * Returns null for an empty list, the shared source name when all entries agree, and "Mixed"
	 * as soon as one source differs.
	 */
	private static String getProviderName(List<? extends GeneAnnotation> annotations) {
		String provider = null;

		for (GeneAnnotation annotation : annotations) {
			if (provider == null)
				provider = annotation.getSourceName();
			else if (!provider.equals(annotation.getSourceName()))
				provider = "Mixed";
		}
		return provider;
	}

	/**
	 * Sets drop duplicate pathways per provider before building the menus, and the result nests
	 * like the merged pathway menu: both providers, one provider, or null.
	 */
	private static JMenu createPathwayMenu(Gene gene) {

		Set<Pathway> pathwaysKegg = new HashSet<>();
		Set<Pathway> pathwaysWiki = new HashSet<>();

		for (Pathway pathway : gene.getPathways()) {

			if (pathway instanceof PathwayWiki)
				pathwaysWiki.add(pathway);
			else if (pathway instanceof PathwayKegg)
				pathwaysKegg.add(pathway);
			else
				Utils.warning(pathway.getID() + " is invalid");
		}

		JMenu keggPathway = null;
		if (pathwaysKegg.size() > 0)
			keggPathway = createPathwayMenu(Icons.getKeggIcon(), "Kegg", new ArrayList<>(pathwaysKegg), gene);

		JMenu wikiPathway = null;
		if (pathwaysWiki.size() > 0)
			wikiPathway = createPathwayMenu(Icons.getWeb(), "WikiPathways", new ArrayList<>(pathwaysWiki), gene);

		if (keggPathway != null && wikiPathway != null) {
			JMenu menu = new JMenu("Pathways");
			menu.setIcon(Icons.getWeb());

			menu.add(keggPathway);
			menu.add(wikiPathway);
			return menu;

		} else if (keggPathway != null)
			return keggPathway;
		else
			return wikiPathway;
	}

	/**
	 * Pathway entries carry weight 0 and no frequency, so they keep the set's iteration order.
	 */
	private static JMenu createPathwayMenu(ImageIcon icon, String providerName, List<Pathway> pathwaysList, Gene gene) {

		List<AnnotationElement> annotations = new ArrayList<>();

		for (Pathway temp : pathwaysList)
			annotations.add(new AnnotationElement(temp.getName(), temp.getDescription(), temp.getURL(gene), -1, 0, 1));

		return createAnnotationsMenu(icon, "pathways", providerName, gene.getName(), annotations);
	}

	/**
	 * The label starts with a square symbol coloured with the type's colour, then the type name,
	 * optionally followed by the shortcut underlined and in italics with "Alt+" when the type uses
	 * a modifier.
	 */
	public static String getMarketTypeMenuName(VariantGensearch.MarkedType type, boolean keybinding, boolean htmlWrapper) {
		String name = "";

		if (htmlWrapper)
			name += "<html>";

		name += HtmlTools.createHtmlColoredText("&#x25A0;", type.color) + " " + type.name;

		if (keybinding) {

			name += " <u><i>";

			if (type.keyBindingModifier)
				name += "Alt+";

			name += type.keyBinding + "</i></u>";
		}

		if (htmlWrapper) {
			name += "</html>";
		}

		return name;
	}

	/**
	 * Finds the local occurrences of the variant in the known-variants collection and hands them
	 * to the list form.
	 */
	public static String getRS(KnownVariants variants, VariantStored variant, int modifier) {
		return getRS(VariantTools.getLocalVariantsFor(variants, variant, null), variant, modifier);
	}

	/**
	 * Rewrites the variant's custom name so its "Local (n)" prefix matches the current count; with
	 * an empty list the name is returned unchanged and not trimmed.
	 */
	public static String getRS(List<VariantStored> localVariants, VariantStored variant, int modifier) {
		String name = variant.getCustomKnownName();

		if (localVariants.size() > 0) {
			// Count of other local occurrences adjusted by the caller's modifier; for example 3
			// occurrences with modifier 0 give 2.
			int realCount = localVariants.size() - 1 + modifier;
			// A bare "Local" or "Locally" or an empty name is replaced outright, in the else
			// branch below, by "Local (n)" or by an empty string when n is not positive.
			if (!name.isEmpty() && !name.equals("Local") && !name.equals("Locally")) {
				if (name.startsWith("Local")) {
					// For a name like "Local (2);X1", a positive count swaps the prefix while
					// keeping ";X1". A count of zero keeps only the text after ";", but only when
					// at least two characters follow it.
					if (name.contains(";")) {
						if (realCount > 0)
							name = "Local (" + realCount + ")" + name.substring(name.indexOf(";"));
						else {
							int separatorIndex = name.indexOf(";");
							if (separatorIndex < name.length() - 2) {
								name = name.substring(separatorIndex + 1);
							}
						}
					} else {
						if (realCount > 0)
							name = "Local (" + realCount + ")";
						else {
							// Without ";", a zero count keeps whatever follows the first ")" if at
							// least two characters remain; otherwise the name becomes empty.
							int parentIndex = name.indexOf(")");
							if (parentIndex >= 0 && parentIndex < name.length() - 2)
								name = name.substring(parentIndex + 1);
							else
								name = "";
						}
					}
				} else if (realCount > 0)
					name = "Local (" + realCount + ");" + name;
			} else {
				if (realCount > 0)
					name = "Local (" + realCount + ")";
				else
					name = "";
			}

			name = name.trim();
		}
		return name;
	}

	/**
	 * Returns two shortcuts for the same binding, using Alt when the type asks for a modifier. For
	 * a binding of 3, the first uses the character '3', whose code matches the top-row 3 key code,
	 * and the second is the numeric-keypad 3 key.
	 */
	public static List<KeyStroke> getMarkedTypeShortcuts(VariantGensearch.MarkedType type) {
		List<KeyStroke> temp = new ArrayList<>();
		int modifier = 0;

		if (type.keyBindingModifier)
			modifier = KeyEvent.ALT_MASK;

		temp.add(KeyStroke.getKeyStroke(("" + type.keyBinding).charAt(0), modifier));
		temp.add(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD0 + type.keyBinding, modifier));

		return temp;
	}

	/**
	 * The file chooser shows .xml files. A chosen file is written with the panel's current
	 * filters, and a failure when closing the writer is shown in an error dialog; cancelling does
	 * nothing.
	 */
	public IconButton getFilterSaveButton(VariantFiltersList panel) {

		return new IconButton(new AbstractAction("", Icons.getExportIcon()) {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				JFileChooser fc = new JFileChooser();
				ArrayList<String> endings = new ArrayList<>();

				endings.add(".xml");
				FileEndingFilter filter = new FileEndingFilter(endings);

				fc.setFileFilter(filter);

				int returnVal = fc.showSaveDialog(panel);

				File file = null;
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					file = fc.getSelectedFile();

					FilterWriter writer = FilterSettingsFactory.createWriter(file);
					writer.setFilters(panel.getFilters());
					try {
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
						JOptionPane.showMessageDialog(panel, "Could not export variant filters: " + e.getMessage(), "Export variant filters", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		}, "Export variant filters");
	}

	/**
	 * Replaces the panel's filters with those read from the chosen file. I/O, parser-configuration
	 * and XML parse errors are each printed and shown in an error dialog, and the panel is left
	 * unchanged.
	 */
	public IconButton getFilterLoadButton(VariantFiltersList panel) {
		return new IconButton(new AbstractAction("", Icons.getImportIcon()) {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				JFileChooser fc = new JFileChooser();
				ArrayList<String> endings = new ArrayList<>();

				endings.add(".xml");
				FileEndingFilter filter = new FileEndingFilter(endings);

				fc.setFileFilter(filter);

				int returnVal = fc.showOpenDialog(panel);

				File file = null;
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					file = fc.getSelectedFile();
					try {
						FilterReader reader = FilterSettingsFactory.createReader(file);
						panel.setFilters(reader.getFilters());
					} catch (IOException e1) {
						e1.printStackTrace();
						JOptionPane.showMessageDialog(panel, "Could not read variant filters: " + e1.getMessage(), "Import variant filters", JOptionPane.ERROR_MESSAGE);
					} catch (ParserConfigurationException e1) {
						e1.printStackTrace();
						JOptionPane.showMessageDialog(panel, "Could not read variant filters: " + e1.getMessage(), "Import variant filters", JOptionPane.ERROR_MESSAGE);
					} catch (SAXException e1) {
						e1.printStackTrace();
						JOptionPane.showMessageDialog(panel, "Could not read variant filters: " + e1.getMessage(), "Import variant filters", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		}, "Export variant filters");
	}

}
