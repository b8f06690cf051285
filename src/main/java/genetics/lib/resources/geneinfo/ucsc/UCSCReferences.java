/*
 * Adapts UCSC to the reference downloader interface. Chromosome downloads go through
 * GenesUCSC.downloadChromosome and its mirror list. Per-gene downloads are not offered:
 * canDownloadGene is false and downloadGene returns null. supportsSpecies limits which species and
 * versions are served.
 */
package genetics.lib.resources.geneinfo.ucsc;

import genetics.lib.data.genes.Gene;
import genetics.lib.resources.geneinfo.references.ReferenceDownloader;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.species.Elegans;
import genetics.lib.resources.genome.species.Human;
import genetics.lib.resources.genome.species.Mouse;
import genetics.lib.resources.genome.species.Yeast;
import genetics.lib.tools.DownloadProgressListener;

import java.io.File;

public class UCSCReferences implements ReferenceDownloader {

	
	/**
	 * Human mitochondrial chromosome at the HG19 assembly, built once per instance.
	 */
	private final Chromosome SPECIAL_CASE = Species.getSpecies("Human").getChromosome(Species.getSpecies("Human").getChromosomeId("MT"), Human.Version.HG19.id);

	@Override
	public File downloadChromosome(Chromosome chromosome, File file,
			DownloadProgressListener listener) {
		return GenesUCSC.downloadChromosome(chromosome, file, listener);
	}

	
	/**
	 * Human, mouse and yeast are accepted for any version, C. elegans only for CE10, and every
	 * other species is refused.
	 */
	@Override
	public boolean supportsSpecies(Species species, int version) {
		if (species instanceof Human) {
			return true;
		} else if (species instanceof Mouse) {
			return true;
		} else if (species instanceof Elegans && version == Elegans.Version.CE10.id) {
			return true;
		} else if (species instanceof Yeast) {
			return true;
		}
		return false;
	}

	@Override
	public boolean canDownloadChromosome() {
		return true;
	}

	@Override
	public boolean canDownloadGene() {
		return false;
	}

	@Override
	public File downloadGene(Gene gene, DownloadProgressListener listener) {
		return null;
	}
}
