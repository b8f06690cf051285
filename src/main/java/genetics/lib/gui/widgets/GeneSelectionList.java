/*
 * Lists the genes of one species and reference version, backed by a per-chromosome cache that a
 * background thread fills. With a named chromosome the list shows that chromosome's genes, taken
 * from the cache or loaded directly. In All mode (empty chromosome) the list stays empty until a
 * filter of three or more characters searches every cached chromosome. Each chromosome the thread
 * caches re-runs such a filter on the Swing thread, so results grow while loading goes on. The
 * search methods first wait for the caching thread, and changing species or version restarts
 * caching.
 */
package genetics.lib.gui.widgets;

import genetics.lib.data.genes.Gene;
import genetics.lib.data.genes.Transcript;
import genetics.lib.gui.genes.GeneListModel;
import genetics.lib.resources.annnotations.id.AnnotationID;
import genetics.lib.resources.annnotations.id.AnnotationIDFactory;
import genetics.lib.resources.geneinfo.Genes;
import genetics.lib.resources.geneinfo.GenesFactory;
import genetics.lib.resources.geneinfo.GenesGenome;
import genetics.lib.resources.genome.Species;
import genetics.lib.tools.Utils;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class GeneSelectionList extends JList<Gene>
{
	/**
	 * Shows the gene name and builds an HTML tooltip. The protein-coding and transcript rows
	 * appear only when the gene has transcripts, and the phenotype row only when its count is
	 * above zero.
	 */
	private static class CellRenderer extends JLabel implements ListCellRenderer<Gene>
	{
		@Override
		public Component getListCellRendererComponent(JList<? extends Gene> list, Gene value, int index, boolean isSelected, boolean cellHasFocus)
		{
			Gene gene = value;
			this.setText(gene.getName());
			if (isSelected)
			{
				this.setBackground(list.getSelectionBackground());
				this.setForeground(list.getSelectionForeground());
				// Opaque only while selected, so the selection background is painted; unselected
				// cells stay transparent and show the list's own background.
				setOpaque(true);
			}
			else
			{
				setOpaque(false);
				this.setForeground(list.getForeground());
			}

			this.setEnabled(list.isEnabled());
			this.setFont(list.getFont());

			String tooltip = "<html>";
			tooltip += "Chromosome : " + gene.getChromosome() + "<br>";
			tooltip += "Name : " + gene.getName() + "<br>";
			tooltip += "ID : " + gene.getID() + "<br>";
			tooltip += "Entrez : " + gene.getEntrezId() + "<br>";
			tooltip += "Length : " + gene.getLength() + "<br>";
			if (gene.getTranscripts() > 0)
			{
				tooltip += "Protein coding : " + (gene.isProteinCoding() ? "Yes" : "No") + "<br>";
				tooltip += "Transcripts : " + gene.getTranscripts() + "<br>";
			}
			int phenotypes = gene.getPhenotypes().size();
			if (phenotypes > 0)
			{
				tooltip += "Phenotypes : " + phenotypes + "<br>";
			}
			tooltip += "</html>";
			this.setToolTipText(tooltip);
			return this;
		}
	}

	public enum SelectionMode
	{
		SINGLE_SELECTION, MULTI_SELECTION
	}

	/**
	 * Default until the constructor overwrites it; the caching thread reads it, along with
	 * versionId, geneSource and geneFile.
	 */
	private Species species = Species.getDefaultSpecies();

	/**
	 * The current version selected
	 */
	private int versionId = species.getDefaultVersion().getID();

	/**
	 * The selected chromosome name, empty is used for "All"
	 */
	private String chromosome = "";

	/**
	 * List of Chromosome Indices for each gene in the list
	 */
	private List<Integer> combinedFilteredGenesChromosome = new ArrayList<Integer>();

	/**
	 * Map of the current cached chromosome, loaded from a file if necessary
	 */
	private Map<String, Genes> chromosomeCache = Collections.synchronizedMap(new HashMap<String, Genes>());

	/**
	 * Only the most recent caching thread is kept; preCacheChromosomes interrupts it before
	 * replacing it.
	 */
	private Thread cachingThread;

	/**
	 * Shared between the Swing thread and the caching thread; setFilter stores it in lower case.
	 */
	private AtomicReference<String> filter = new AtomicReference<String>("");

	private boolean loadAllDetails = false;

	private final GenesFactory.Genesource geneSource;
	private GeneListModel model;
	private final String geneFile;

	public GeneSelectionList(GenesFactory.Genesource geneSource, Species species, int version, boolean loadDetails, String geneFile)
	{
		super();
		this.loadAllDetails = loadDetails;
		this.geneSource = geneSource;
		this.versionId = version;
		this.species = species;

		this.geneFile = geneFile;
		model = new GeneListModel();
		setCellRenderer(new GeneSelectionList.CellRenderer());
		// Runs last, because the thread it starts reads species, versionId, geneSource, geneFile
		// and loadAllDetails.
		preCacheChromosomes();
	}

	public GeneSelectionList(GenesFactory.Genesource geneSource, String file)
	{
		this(geneSource, Species.getDefaultSpecies(), Species.getDefaultSpecies().getDefaultVersion().getID(), false, file);
	}

	private class ChromosomeCacher implements Runnable
	{
		@Override
		public void run()
		{
			try
			{
				GenesGenome genome;
				genome = GenesGenome.getSpeciesGenes(geneSource, species, versionId, geneFile);
				for (Genes genes : genome.getGenes())
				{
					if (loadAllDetails)
					{
						genes.loadAllGeneDetails(true);
					}

					synchronized (chromosomeCache)
					{
						// Checked while holding the same lock that preCacheChromosomes uses to
						// interrupt and clear. An old thread that has been replaced therefore
						// stops adding to the new cache, though its loop still runs to the end.
						if (!Thread.currentThread().isInterrupted())
						{
							chromosomeCache.put(genes.getChromosome().getName(), genes);

							// The filter only changes the rows in All mode at three or more
							// characters, so it is re-run only then. invokeLater keeps the model
							// update on the Swing thread.
							if (filter.get().length() >= 3)
							{
								SwingUtilities.invokeLater(new Runnable()
								{
									@Override
									public void run()
									{
										setFilter(filter.get());
									}
								});
							}
						}
					}
				}
			}
			catch (IOException e)
			{
				Utils.logException(e);
			}
		}

	}

	/** Loads and caches all of the data for each chromosome - time intensive operation */
	private void preCacheChromosomes()
	{
		// This lock is shared with ChromosomeCacher, so an interrupted thread cannot put an entry
		// after the clear.
		synchronized (chromosomeCache)
		{
			if (cachingThread != null)
			{
				cachingThread.interrupt(); // Stop any other threads
			}

			chromosomeCache.clear();
		}

		// Started outside the lock. If caching is restarted, the previous thread may still be
		// running and holding the lock when the new one begins.
		cachingThread = new Thread(new ChromosomeCacher());
		cachingThread.start();
	}

	public void setGeneSelectionMode(SelectionMode mode)
	{
		if (mode == SelectionMode.SINGLE_SELECTION)
		{
			this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		else if (mode == SelectionMode.MULTI_SELECTION)
		{
			this.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		}
	}

	/**
	 * An empty name means All mode: the list is cleared here and filled only by setFilter. On a
	 * cache miss the genes are loaded directly and are not stored in the cache.
	 */
	public void setChromosome(String chromosome) throws IOException
	{
		this.chromosome = chromosome;

		if (chromosome.isEmpty())
		{
			model.setArray(new ArrayList<Gene>());
			setModel(model);
		}
		else
		{
			// Specific Chromosome
			Genes genes = chromosomeCache.get(chromosome);

			if (genes == null)
			{
				genes = GenesFactory.createGeneSource(geneSource, versionId, species, chromosome, geneFile);
			}

			model.setArray(genes.getAll());
			setModel(model);
		}
	}

	public void setReferenceVersion(int version) throws IOException
	{
		this.versionId = version;
		preCacheChromosomes();
		// The cache was just cleared, so this usually takes the direct-load path unless the new
		// thread has already cached the chromosome.
		setChromosome(this.chromosome);
	}

	public void setSpecies(Species species, int version, String chromosome) throws IOException
	{
		this.species = species;
		this.versionId = version;
		preCacheChromosomes();
		setChromosome(chromosome);
	}

	/**
	 * Rebuilds combinedFilteredGenesChromosome so that row i of the All-mode result has its
	 * chromosome index at position i.
	 */
	public void setFilter(String filter)
	{
		model.setFilter(filter);
		this.filter.set(filter.toLowerCase());
		combinedFilteredGenesChromosome.clear();
		// If the lower-cased filter is recognised as an annotation ID, genes are matched by
		// phenotype instead of by name or ID.
		AnnotationID phenotype = AnnotationIDFactory.getAnnotationID(filter.toLowerCase());
		// A single chromosome leaves the rows as they are and only changes the model's filter; in
		// All mode a shorter filter empties the list.
		if (chromosome.isEmpty() && filter.length() >= 3)
		{
			// All mode, using a filter
			ArrayList<Gene> genes = new ArrayList<Gene>();
			// Runs in chromosome order and skips chromosomes not yet cached, so results can be
			// partial while caching is still going on.
			for (int loop = 0; loop < species.getChromosomes(); loop++)
			{
				String chromosomeName = species.getChromosomeName(loop);
				Genes chromosomeGenes = chromosomeCache.get(chromosomeName);

				if (chromosomeGenes != null)
				{
					// Genes
					for (Gene gene : chromosomeGenes.getAll())
					{
						boolean valid = false;
						if (phenotype == null)
						{
							String geneName = gene.getName().toLowerCase();
							// A name matches by case-insensitive substring, an ID only in full;
							// for example "brc" matches a gene named "BRCA1", but only the whole
							// ID matches by ID.
							if (geneName.contains(this.filter.get()) || gene.getID().equalsIgnoreCase(this.filter.get()))
							{
								valid = true;
							}
						}
						else
						{
							if (gene.hasPhenotype(phenotype))
							{
								valid = true;
							}
						}

						if (valid)
						{
							genes.add(gene);
							// Stores the loop index, not the chromosome name, which is the form
							// getSelectedChromosomes returns.
							combinedFilteredGenesChromosome.add(loop);
						}
					}
				}
			}
			model.setArray(genes);
			setModel(model);
		}
		else if (chromosome.isEmpty())
		{
			model.setArray(new ArrayList<Gene>());
			setModel(model);
		}
	}

	/**
	 * Blocks the caller until the current caching thread finishes. An interrupt while waiting is
	 * logged, and the caller then goes on with whatever has been cached.
	 */
	private void joinCachingThreads()
	{
		if (cachingThread != null)
		{
			try
			{
				cachingThread.join();
			}
			catch (InterruptedException e)
			{
				Utils.logException(e);
			}
		}
	}

	/**
	 * Searches the cache for a gene with the given name
	 */
	public Gene searchGene(String name)
	{
		joinCachingThreads();

		Gene gene;
		// Every chromosome is checked by name before any is checked by ID, so a name match on a
		// later chromosome wins over an ID match on an earlier one.
		for (int loop = 0; loop < species.getChromosomes(); loop++)
		{
			Genes chromosomeGenes = chromosomeCache.get(species.getChromosomeName(loop));
			if (chromosomeGenes != null)
			{
				gene = chromosomeGenes.getGeneByName(name);
				if (gene != null)
				{
					return gene;
				}
			}
		}

		// The search was not successful when comparing to the gene names - try against the IDs instead
		for (int loop = 0; loop < species.getChromosomes(); loop++)
		{
			Genes chromosomeGenes = chromosomeCache.get(species.getChromosomeName(loop));
			if (chromosomeGenes != null)
			{
				gene = chromosomeGenes.getGeneById(name);
				if (gene != null)
				{
					return gene;
				}
			}
		}

		return null;
	}

	/**
	 * Finds all genes in the cache that are annotated with the given annotation, so may be an intensive operation
	 * 
	 * @param annotation
	 *            The annotation to search for
	 */
	public List<Gene> getAnnotatedGenes(AnnotationID annotation)
	{
		joinCachingThreads();

		List<Gene> genes = new ArrayList<Gene>();
		for (int loop = 0; loop < species.getChromosomes(); loop++)
		{
			Genes chromosomeGenes = chromosomeCache.get(species.getChromosomeName(loop));
			if (chromosomeGenes != null)
			{
				for (Gene gene : chromosomeGenes.getAll())
				{
					if (gene.isAnnotated(annotation))
					{
						genes.add(gene);
					}
				}
			}
		}

		return genes;
	}

	/**
	 * Searches cached information for a transcript with the given name
	 */
	public List<Transcript> searchTranscript(String name)
	{
		joinCachingThreads();

		List<Transcript> matching = new ArrayList<Transcript>();

		// Drops a version suffix, for example "NM_000059.3" becomes "NM_000059".
		if (name.contains("."))
		{
			name = name.substring(0, name.indexOf("."));
		}

		for (int loop = 0; loop < species.getChromosomes(); loop++)
		{
			Genes chromosomeGenes = chromosomeCache.get(species.getChromosomeName(loop));
			if (chromosomeGenes != null)
			{
				// Only Refseq IDs for now
				chromosomeGenes.loadAllGeneDetails(false);

				// Only names starting with "NM_" are looked for; any other name ends with the
				// empty list.
				if (name.startsWith("NM_"))
				{
					for (Gene gene : chromosomeGenes.getAll())
					{
						for (int transcriptIndex = 0; transcriptIndex < gene.getTranscripts(); transcriptIndex++)
						{
							if (gene.getTranscript(transcriptIndex).getRefSeqIDs().contains(name))
							{
								matching.add(gene.getTranscript(transcriptIndex));
							}
						}
					}

					// Returns at the first chromosome that has matches, so matches on later
					// chromosomes are not included.
					if (matching.size() > 0)
					{
						return matching;
					}
				}
			}
		}

		return Collections.emptyList();
	}

	public List<Gene> getSelectedGenes()
	{
		ArrayList<Gene> selected = new ArrayList<Gene>();
		for (Gene gene : getSelectedValuesList())
		{
			selected.add(gene);
		}
		return selected;
	}

	/** Gets the chromosome(s) for the selected genes
	 * @return The chromosome indices corresponding to the selected genes. */
	public List<Integer> getSelectedChromosomes()
	{
		List<Integer> chromosomes = new ArrayList<Integer>();
		// With a named chromosome this gives one entry, however many genes are selected, even
		// none. In All mode it gives one entry per selected row.
		if (!chromosome.isEmpty())
		{
			chromosomes.add(species.getChromosomeId(chromosome));
		}
		else
		{
			for (int index : getSelectedIndices())
			{
				// Depends on the row order set by the last setFilter in All mode.
				chromosomes.add(combinedFilteredGenesChromosome.get(index));
			}
		}
		return chromosomes;
	}
}
