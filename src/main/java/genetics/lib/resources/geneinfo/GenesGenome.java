/*
 * Represents a species' whole genome annotation as one Genes object per chromosome. Lookups scan
 * the chromosomes in list order and return the first match. Bulk operations pass through to every
 * chromosome. Description and tissue-expression loading log an IOException per chromosome and go
 * on with the rest. getSpeciesGenes builds the genome: RefSeq and Manual sources use their own
 * builders, and every other source gets one Genes per chromosome index from GenesFactory.
 */
package genetics.lib.resources.geneinfo;

import genetics.lib.data.genes.Gene;
import genetics.lib.data.genes.Transcript;
import genetics.lib.resources.expression.ProteinExpressionFactory;
import genetics.lib.resources.geneinfo.gtf.GTFGeneReader;
import genetics.lib.resources.geneinfo.refseq.RefSeqGenes;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.GenomeAssembly;
import genetics.lib.resources.genome.Species;
import genetics.lib.tools.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class represents whole genome annotation. So it contains annotation for all chromosomes
 */
public class GenesGenome {

	private Species species;

	private final List<Genes> genes;

	public GenesGenome(Species species, List<Genes> genes) {
		this.genes = genes;
		this.species = species;
	}

	/**
	 * Genes for chromosome
	 * @param chromosome
	 * @return
	 */
	public Genes getGenes(Chromosome chromosome) {
		for (Genes chrGenes : genes) {
			// Matching relies on Chromosome.equals; a chromosome that is not present yields null.
			if (chrGenes.getChromosome().equals(chromosome)) {
				return chrGenes;
			}
		}
		return null;
	}

	/**
	 * All stored genes
	 * @return
	 */
	public List<Genes> getGenes() {
		return Collections.unmodifiableList(genes);
	}

	/**
	 * Gets genes corresponding to array of names
	 *
	 * @param names
	 *            to be searched
	 */
	public List<Gene> getGenes(List<String> names) {
		// A name found on several chromosomes adds one gene per chromosome, and an unknown name
		// adds nothing, so the result size can differ from the input size.
		List<Gene> list = new ArrayList<Gene>(names.size());
		for (String name : names) {
			for (Genes chrGenes : genes) {
				Gene gene = chrGenes.getGeneByName(name);
				if (gene != null) {
					list.add(gene);
				}
			}
		}
		return list;
	}

	public Gene getGeneByName(Chromosome chromosome, String name) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		for (Genes chrGenes : genes) {
			// FAKE_CHROMOSOME, compared by identity, acts as a wildcard that searches every
			// chromosome.
			if (chromosome == Chromosome.FAKE_CHROMOSOME || chrGenes.getChromosome().equals(chromosome)) {
				Gene gene = chrGenes.getGeneByName(name);
				if (gene != null) {
					return gene;
				}
			}
		}
		return null;
	}

	/**
	 * Returns transcript 
	 * @param name
	 * @return
	 */
	public Transcript getTranscriptByEnsemblID(String name) {
		// A linear scan over every gene of every chromosome, stopping at the first transcript
		// match.
		for (Genes chrGenes : genes) {
			for (Gene gene : chrGenes.getAll()) {
				Transcript transcript = gene.getTranscriptByEnsemblID(name);
				if (transcript != null) {
					return transcript;
				}
			}
		}
		return null;
	}

	public Gene getGeneByID(Chromosome chromosome, String id) {
		for (Genes chrGenes : genes) {
			if (chromosome == Chromosome.FAKE_CHROMOSOME || chrGenes.getChromosome().equals(chromosome)) {
				for (Gene gene : chrGenes.getAll()) {
					// A case-insensitive linear scan, unlike the sorted, case-sensitive search in
					// AbstractGenes.getGeneById.
					if (gene.getEnsemblId().equalsIgnoreCase(id)) {
						return gene;
					}
				}
			}
		}
		return null;
	}

	public Gene getGeneByEntrezId(int id) {
		for (Genes chrGenes : genes) {
			Gene gene = chrGenes.getGeneByEntrezId(id);
			if (gene != null) {
				return gene;
			}
		}
		return null;
	}

	public Species getSpecies() {
		return species;
	}

	public int getVersion() {
		// The version comes from the first chromosome; an empty genome reports 0.
		if (genes.size() > 0) {
			return genes.get(0).getReferenceVersion();
		}
		return 0;
	}

	/**
	 * Returns all genes from all chromosomes
	 * @return
	 */
	public List<Gene> getAll() {
		List<Gene> all = new ArrayList<Gene>();
		for (Genes list : this.genes) {
			all.addAll(list.getAll());
		}
		return all;
	}

	public void loadDetails() {
		// The no-argument form uses fast mode, whereas AbstractGenes.loadAllGeneDetails() with no
		// argument passes false.
		loadDetails(true);
	}

	/**
	 * Loads all possible details
	 */
	public void loadDetails(boolean fast) {
		for (Genes list : this.genes) {
			list.loadAllGeneDetails(fast);
		}
	}

	public void loadGeneDescriptions() {
		for (Genes list : this.genes) {
			try {
				list.loadGeneDescriptions();
			} catch (IOException e) {
				Utils.logException(e);
			}
		}
	}

	/**
	 * Reads and maps protein to specific genes
	 * @param source
	 */
	public void loadTissueExpressions(ProteinExpressionFactory.Provider source) {
		for (Genes list : this.genes) {
			try {
				list.loadTissueExpressions(source);
			} catch (IOException e) {
				Utils.logException(e);
			}
		}
	}

	public static GenesGenome getSpeciesGenes(GenesFactory.Genesource source, GenomeAssembly assembly, String files) throws IOException {
		return getSpeciesGenes(source, assembly.getSpecies(), assembly.getVersion(), files);
	}

	public static GenesGenome getSpeciesGenes(GenesFactory.Genesource source, Species species, int version, String files)
			throws IOException {

		if (source == GenesFactory.Genesource.Refseq) {
			return RefSeqGenes.createGenome(species, version);
		} else if (source == GenesFactory.Genesource.Manual) {
			return GTFGeneReader.createGenome(files, species, version);
		}

		List<Genes> genes = new ArrayList<Genes>();
		// Creates chromosome indexes 0 to getChromosomes() - 1, with the same file argument passed
		// to each.
		for (int i = 0; i < species.getChromosomes(); i++) {
			genes.add(GenesFactory.createGeneSource(source, species.getChromosome(i, version), files));
		}

		return new GenesGenome(species, genes);
	}
}
