/*
 * Describes the available gene annotation sources and creates the matching Genes implementation.
 * The Genesource enum gives each source a numeric id, a visibility flag and whether it needs a
 * user-supplied file. The static methods map a source to its supported species and build
 * per-chromosome Genes. Ensembl is the default branch, and GenesFake is the fallback for anything
 * unsupported.
 */
package genetics.lib.resources.geneinfo;

import genetics.lib.resources.geneinfo.LRG.GenesLRG;
import genetics.lib.resources.geneinfo.ensembl.GenesEnsembl;
import genetics.lib.resources.geneinfo.fake.GenesFake;
import genetics.lib.resources.geneinfo.gtf.GTFGeneReader;
import genetics.lib.resources.geneinfo.references.ReferenceDownloader;
import genetics.lib.resources.geneinfo.refseq.RefSeqGenes;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.Species;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class that contain mostly multiple static methods. It is used to create Genes instance
 * for multiple available sources
 */
public class GenesFactory {

	public enum Genesource {
		/**
		 * Ids do not follow declaration order (Manual is 4, Refseq is 5). fromId matches on these
		 * ids, not on ordinals.
		 */
		None("None", 0, false, false), Ensembl("Ensembl", 1, true, false), LRG("LRG", 2, true, false), UCSC(
				"UCSC", 3, false, false), Refseq("Refseq", 5, true, false), Manual("Manual", 4, true, true);

		private final String name;

		private final int id;

		private final boolean visible;

		private final boolean usesFile;

		Genesource(String name, int id, boolean visible, boolean usesFile) {
			this.name = name;
			this.id = id;
			this.visible = visible;
			this.usesFile = usesFile;
		}

		public boolean usesFile() {
			return usesFile;
		}

		public int getId() {
			return id;
		}

		public boolean isVisible() {
			return visible;
		}

		public String getName() {
			return name;
		}

		@Override
		public String toString() {
			return name;
		}

		/**
		 * An unknown id yields None instead of null.
		 */
		public static Genesource fromId(int id) {
			for (Genesource source : Genesource.values()) {
				if (source.getId() == id) {
					return source;
				}
			}
			return None;
		}

		/**
		 * Only visible sources are returned, in declaration order: Ensembl, LRG, Refseq, Manual.
		 */
		public static Genesource[] getSources() {
			List<Genesource> sources = new ArrayList<GenesFactory.Genesource>();
			for (Genesource source : Genesource.values()) {
				if (source.isVisible()) {
					sources.add(source);
				}
			}
			return sources.toArray(new Genesource[0]);
		}

		/**
		 * @return More stable source
		 */
		public static Genesource getDefault() {
			return GenesFactory.Genesource.Ensembl;
		}
	}

	/**
	 * LRG and UCSC are limited to human; None, Manual and any other source report every species.
	 */
	public static List<Species> getSupportedSpecies(Genesource source) {
		switch (source) {
		case LRG:
		case UCSC:
			return Arrays.asList(Species.getSpecies("Human"));
		case None:
			return Species.getAllSpecies();
		case Refseq:
			return RefSeqGenes.getSupportedSpecies();
		case Manual:
			return Species.getAllSpecies();
		case Ensembl:
			return GenesEnsembl.getSupportedSpecies();
		default:
			return Species.getAllSpecies();
		}
	}

	/**
	 * Creates genes in given version
	 * @param source
	 * @param version
	 * @param species
	 * @param chromosome
	 * @param fileGtf
	 * @return
	 * @throws IOException 
	 */
	public static Genes createGeneSource(GenesFactory.Genesource source, int version, Species species,
			String chromosome, String fileGtf) throws IOException {
		// Resolves the chromosome by name and version, then delegates to the overload below.
		return createGeneSource(source, species.getChromosome(chromosome, version), fileGtf);
	}

	/**
	 * Creates genes in given version
	 * @param source
	 * @param chromosome
	 * @param fileGtf Only valid for manual source
	 * @return
	 * @throws IOException 
	 */
	public static Genes createGeneSource(GenesFactory.Genesource source, Chromosome chromosome, String fileGtf)
			throws IOException {

		// UCSC drops through to the fake genes. None and Ensembl share the default branch, so None
		// also yields Ensembl genes whenever the species and version are supported.
		switch (source) {
		case LRG:
			return new GenesLRG(chromosome);
		case UCSC:
			break;
		case Refseq:
			return new RefSeqGenes(chromosome);
		case Manual:
			// fileGtf is used only by this branch.
			return new GTFGeneReader(chromosome, fileGtf);
		default:
			if (GenesEnsembl.supportsSpecies(chromosome.getSpecies(), chromosome.getVersion())) {
				return new GenesEnsembl(chromosome);
			}
			break;
		}
		// unsupported sources and species get placeholder genes
		return new GenesFake(chromosome);
	}

	public ReferenceDownloader createReferenceDownloader(Genesource source, Species species, int version) {
		return null;
	}

}
