/*
 * Picks a reference downloader for a species version from a fixed list of UCSC, NCBI and Ensembl
 * implementations.
 */
package genetics.lib.resources.geneinfo.references;

import genetics.lib.resources.geneinfo.NCBI.NCBIReferences;
import genetics.lib.resources.geneinfo.ensembl.EnsemblReferences;
import genetics.lib.resources.geneinfo.ucsc.UCSCReferences;
import genetics.lib.resources.genome.Species;

public class ReferenceDownloaderFactory {
	
	private static ReferenceDownloader[] downloaders = new ReferenceDownloader[] {
	new UCSCReferences(),
	new NCBIReferences(),
	new EnsemblReferences()
	};

	/**
	 * Checks the downloaders in array order, so the first one that supports the species wins;
	 * returns null when none does.
	 */
	public static final ReferenceDownloader getReferenceDownloader(Species species, int version) {
		for(ReferenceDownloader downloader : downloaders) {
			if (downloader.supportsSpecies(species, version)) {
				return downloader;
			}
		}
		return null;
	}

}
