/*
 * Resolves a chromosome's species to a remote FASTA file and fetches it through Cache, which takes
 * the URL, a local base directory and a progress listener. Only the two species accepted by
 * supportsSpecies get a URL, and any other species makes downloadChromosome return null. An
 * IOException during the fetch is logged and also yields null, so callers must check the result
 * for null.
 */
package genetics.lib.resources.geneinfo.NCBI;

import genetics.lib.data.genes.Gene;
import genetics.lib.resources.geneinfo.references.ReferenceDownloader;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.species.PseudomonasAeruginosa;
import genetics.lib.resources.genome.species.StaphylococcusAgnetis;
import genetics.lib.tools.Cache;
import genetics.lib.tools.DownloadProgressListener;
import genetics.lib.tools.Utils;

import java.io.File;
import java.io.IOException;

public class NCBIReferences implements ReferenceDownloader {
	private static final String URL_BASE_AGNETIS = "http://www.ncbi.nlm.nih.gov/sviewer/viewer.cgi?tool=portal&sendto=on&log$=seqview&db=nuccore&dopt=fasta&sort=&from=begin&to=end&maxplex=1&val=";
	private static final String URL_HUMAN_MT = "ftp://ftp.ncbi.nlm.nih.gov/genomes/archive/old_genbank/Eukaryotes/vertebrates_mammals/Homo_sapiens/GRCh37.p13/non-nuclear/assembled_chromosomes/FASTA/chrMT.fa.gz";
	private static final String PSEUDOMAS = "ftp://ftp.ncbi.nlm.nih.gov/genomes/all/GCF/000/014/625/GCF_000014625.1_ASM1462v1/GCF_000014625.1_ASM1462v1_genomic.fna.gz";

	@Override
	public File downloadChromosome(Chromosome chromosome, File base, DownloadProgressListener progress) {
		String url = null;
		if (chromosome.getSpecies() instanceof StaphylococcusAgnetis) {
			StaphylococcusAgnetis species = (StaphylococcusAgnetis) chromosome.getSpecies();
			// The Staphylococcus agnetis URL ends with a strain value looked up from the
			// chromosome's version, while the Pseudomonas URL is one fixed file whatever the
			// version.
			url = URL_BASE_AGNETIS + species.getStrainVersion(chromosome.getVersion());
		} else if (chromosome.getSpecies() instanceof PseudomonasAeruginosa) {
			url = PSEUDOMAS;
		}
		if (url == null)
			return null;
		File temp = null;
		try {
			temp = Cache.getFile(url, base, progress);
		} catch (IOException e) {
			Utils.logException(e);
		}
		return temp;
	}

	/**
	 * Static helper outside the ReferenceDownloader contract that fetches one fixed mitochondrial
	 * FASTA for the human HG19 build; a failed download is logged and returns null.
	 */
	public static File getHumanMTHG19(File base, DownloadProgressListener progress) {
		File temp = null; 
		try {
			temp = Cache.getFile(URL_HUMAN_MT, base, progress);
		} catch (IOException e) {
			Utils.logException(e);			
		}
		return temp;
	}

	@Override
	public boolean supportsSpecies(Species species, int version) {
		if (species instanceof StaphylococcusAgnetis)
			return true;
		if (species instanceof PseudomonasAeruginosa)
			return true;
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
	public File downloadGene(Gene gene, DownloadProgressListener progress) {
		return null;
	}

}
