/*
 * Declares LRG as a reference source for human HG19 and HG38 that reports per-gene downloads as
 * available but whole chromosomes as not.
 */
package genetics.lib.resources.geneinfo.LRG;

import genetics.lib.data.genes.Gene;
import genetics.lib.resources.geneinfo.references.ReferenceDownloader;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.species.Human;
import genetics.lib.tools.DownloadProgressListener;

import java.io.File;

public class LRGReferences implements ReferenceDownloader {


	@Override
	public File downloadChromosome(Chromosome chromosome, File output, DownloadProgressListener progress) {
		// Always throws, consistent with canDownloadChromosome returning false.
		throw new UnsupportedOperationException();
	}
	@Override
	public File downloadGene(Gene gene, DownloadProgressListener progress) {
		// Returns null for every gene even though canDownloadGene reports true.
		return null;
	}

	@Override
	public boolean supportsSpecies(Species species, int version) {
		// Species are compared by reference here, while GenesLRG uses equals.
		if (species != Species.getSpecies("Human")) {
			return false;
		}
		if (version != Human.Version.HG19.id && version != Human.Version.HG38.id) {
			return false;
		}
		return true;
	}

	@Override
	public boolean canDownloadChromosome() {
		return false;
	}


	@Override
	public boolean canDownloadGene() {
		return true;
	}
}
