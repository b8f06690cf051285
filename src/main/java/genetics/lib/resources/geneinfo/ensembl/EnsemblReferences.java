/*
 * Builds an Ensembl FTP URL for one chromosome's gzipped FASTA and fetches it through Cache into
 * the given base directory. downloadChromosome picks a directory by species, and for human also by
 * build. It then appends a file name from getReferenceFileName, which joins a species label, an
 * assembly name and the chromosome name. A species matched by none of its branches leaves the URL
 * as an empty string, which is still passed to Cache. Download failures are logged and produce
 * null. supportsSpecies tells callers which species and versions this downloader handles.
 */
package genetics.lib.resources.geneinfo.ensembl;

import genetics.lib.data.genes.Gene;
import genetics.lib.resources.geneinfo.references.ReferenceDownloader;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.species.Elegans;
import genetics.lib.resources.genome.species.Human;
import genetics.lib.resources.genome.species.custom.CustomSpecies;
import genetics.lib.tools.Cache;
import genetics.lib.tools.DownloadProgressListener;
import genetics.lib.tools.Utils;

import java.io.File;
import java.io.IOException;

public class EnsemblReferences implements ReferenceDownloader {
	private static final String BASE_LATEST = "ftp://ftp.ensembl.org/pub/release-91/fasta/";
	private static final String GRCH37_BASE = "ftp://ftp.ensembl.org/pub/grch37/release-84/fasta/homo_sapiens/dna/";
	private static final String GRCH38_BASE = "ftp://ftp.ensembl.org/pub/release-91/fasta/homo_sapiens/dna/";
	private static final String THALIANA = "ftp://ftp.ensemblgenomes.org/pub/plants/release-37/fasta/arabidopsis_thaliana/dna/";
	private static final String CELEGANS = "ftp://ftp.ensembl.org/pub/release-91/fasta/caenorhabditis_elegans/dna/";

	public EnsemblReferences() {}

	@Override
	public File downloadChromosome(Chromosome chromosome, File base, DownloadProgressListener progress) {
		String remoteFile = "";
		if (chromosome.getSpecies().equals(Species.getSpecies("Human"))) {
			// Human chromosomes of builds other than HG19 and HG38 match neither branch, so the
			// URL stays empty.
			if (chromosome.getVersion() == Human.Version.HG19.id)
				remoteFile = GRCH37_BASE + getReferenceFileName("Homo_sapiens", chromosome);
			else if (chromosome.getVersion() == Human.Version.HG38.id)
				remoteFile = GRCH38_BASE + getReferenceFileName("Homo_sapiens", chromosome);
		} else if (chromosome.getSpecies().equals(Species.getSpecies("Arabidopsis thaliana"))) {
			remoteFile = THALIANA + getReferenceFileName("Arabidopsis_thaliana", chromosome);
		} else if (chromosome.getSpecies().equals(Species.getSpecies("elegans"))) {
			remoteFile = CELEGANS + getReferenceFileName("Caenorhabditis_elegans", chromosome);
		} else if (chromosome.getSpecies() instanceof CustomSpecies) {
			CustomSpecies custom = (CustomSpecies) chromosome.getSpecies();
			// Custom species without an Ensembl name get no URL; the emptiness check also keeps
			// substring(0, 1) from failing on an empty name.
			if (custom.getEnsemblName() != null && !custom.getEnsemblName().isEmpty()) {
				String upperCaseName = custom.getEnsemblName();
				// The directory uses the name as given while the file name starts with a capital,
				// so an Ensembl name "mus_musculus" gives the directory mus_musculus/dna/ and the
				// file prefix Mus_musculus.
				upperCaseName = upperCaseName.substring(0, 1).toUpperCase() + upperCaseName.substring(1);
				remoteFile = BASE_LATEST + custom.getEnsemblName() + "/dna/" + getReferenceFileName(upperCaseName, chromosome);
			}
		}
		File temp = null;
		try {
			temp = Cache.getFile(remoteFile, base, progress);
		} catch (IOException e) {
			Utils.logException(e);
		}
		return temp;
	}

	/**
	 * For human, the assembly part is the matching build's longName, and every other species uses
	 * the chromosome's own version name. If getVersionName returns WBcel235 and the chromosome is
	 * named I, the species label "Caenorhabditis_elegans" gives
	 * Caenorhabditis_elegans.WBcel235.dna.chromosome.I.fa.gz.
	 */
	private String getReferenceFileName(String species, Chromosome chromosome) {
		String versionName = "";
		if (chromosome.getSpecies().equals(Species.getSpecies("Human"))) {
			// A human build other than HG19 or HG38 leaves versionName empty, giving a name with
			// two adjacent dots.
			if (chromosome.getVersion() == Human.Version.HG19.id)
				versionName = Human.Version.HG19.longName;
			else if (chromosome.getVersion() == Human.Version.HG38.id)
				versionName = Human.Version.HG38.longName;
		} else {
			versionName = chromosome.getVersionName();
		}
		return species + "." + versionName + ".dna.chromosome." + chromosome.getName() + ".fa.gz";
	}

	@Override
	public boolean supportsSpecies(Species species, int version) {
		// Species are compared by equals against the registered instances returned by
		// Species.getSpecies.
		if (species.equals(Species.getSpecies("Human"))) {
			// Only HG19 and HG38 map to an Ensembl directory.
			if (Human.Version.HG19.id == version || Human.Version.HG38.id == version)
				return true;
		} else if (species.equals(Species.getSpecies("thaliana"))) {
			// This species is accepted for any version.
			return true;
		} else if (species.equals(Species.getSpecies("elegans"))) {
			// For elegans only the WBcel235 version is accepted.
			if (Elegans.Version.WBcel235.id == version)
				return true;
		} else if (species instanceof CustomSpecies) {
			// Any custom species with a non-empty Ensembl name is accepted whatever the version,
			// in line with the branch in downloadChromosome that builds such URLs under the latest
			// release base.
			if (!Utils.isStringNullOrEmpty(((CustomSpecies)species).getEnsemblName()))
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
	public File downloadGene(Gene gene, DownloadProgressListener progress) {
		return null;
	}

}
