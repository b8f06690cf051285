/*
 * Contract for a reference sequence source: it reports whether it can fetch genes or chromosomes
 * and which species versions it covers, and it downloads either one to a file while reporting
 * progress.
 */
package genetics.lib.resources.geneinfo.references;

import genetics.lib.data.genes.Gene;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.Species;
import genetics.lib.tools.DownloadProgressListener;

import java.io.File;

public interface ReferenceDownloader {
	
	boolean canDownloadGene();
	
	boolean canDownloadChromosome();
	
	boolean supportsSpecies(Species species, int version);

	File downloadGene(Gene gene, DownloadProgressListener progress);
	
	File downloadChromosome(Chromosome chromosome, File sequence, DownloadProgressListener progress);

}
