package genetics.apps.framework.data.internal.references;

import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.Species;

import java.io.File;

/**
 * A reference sequence of the project: a FASTA file holding a whole chromosome, a gene region
 * starting at an offset, or a transcriptome. Stored in the references XML file by
 * {@link ReferenceManagerXML}.
 *
 */
public class FrameWorkReference {

	/** Folder relative file paths start from, "" for none */
	private final String baseFolder;

	private String species = "";
	private String version = "";
	private String chromosome = "";
	private String file = "";
	private String id = "";
	private String gene = "";
	private String geneId = "";
	private int offset = 0;
	private int length = -1;
	private boolean transcriptome = false;

	/**
	 * Create reference whose relative file path is resolved against given folder
	 * 
	 * @param baseFolder
	 *            Base folder, ending with a separator, or "" for none
	 */
	public FrameWorkReference(final String baseFolder) {
		this.baseFolder = baseFolder == null ? "" : baseFolder;
	}

	/**
	 * @return Species name
	 */
	public String getSpecies() {
		return this.species;
	}

	/**
	 * @param species
	 *            Species name
	 */
	public void setSpecies(final String species) {
		this.species = species;
	}

	/**
	 * @return Genome version name
	 */
	public String getVersion() {
		return this.version;
	}

	/**
	 * @param version
	 *            Genome version name
	 */
	public void setVersion(final String version) {
		this.version = version;
	}

	/**
	 * @return Chromosome name, "" for a transcriptome
	 */
	public String getChromosomeName() {
		return this.chromosome;
	}

	/**
	 * @param chromosome
	 *            Chromosome name
	 */
	public void setChromosome(final String chromosome) {
		this.chromosome = chromosome;
	}

	/**
	 * @return Chromosome of reference, made of species, version and chromosome name
	 */
	public Chromosome getChromsome() {
		return Species.getSpecies(this.species).getChromosome(this.chromosome, this.version);
	}

	/**
	 * @param file
	 *            Reference file, absolute or relative to the base folder
	 */
	public void setFile(final String file) {
		this.file = file;
	}

	/**
	 * @return Reference file as it was set
	 */
	public String getRawFile() {
		return this.file;
	}

	/**
	 * @return Absolute path of reference file, "" if no file is set
	 */
	public String getAbsoluteFile() {
		if (this.file.isEmpty()) {
			return "";
		}
		File temp = new File(this.file);
		if (!temp.isAbsolute()) {
			temp = new File(this.baseFolder + this.file);
		}
		return temp.getAbsolutePath();
	}

	/**
	 * @return Path of reference file relative to the base folder, or the absolute path if the
	 *         file is not inside the base folder
	 */
	public String getRelativeFile() {
		final String absolute = getAbsoluteFile();
		if (!this.baseFolder.isEmpty()) {
			final String base = new File(this.baseFolder).getAbsolutePath() + File.separatorChar;
			if (absolute.startsWith(base)) {
				return absolute.substring(base.length());
			}
		}
		return absolute;
	}

	/**
	 * @return Reference id
	 */
	public String getId() {
		return this.id;
	}

	/**
	 * @param id
	 *            Reference id
	 */
	public void setId(final String id) {
		this.id = id;
	}

	/**
	 * @return Gene name if reference holds only a gene, "" otherwise
	 */
	public String getGene() {
		return this.gene;
	}

	/**
	 * @param gene
	 *            Gene name
	 */
	public void setGene(final String gene) {
		this.gene = gene;
	}

	/**
	 * @return Gene id
	 */
	public String getGeneId() {
		return this.geneId;
	}

	/**
	 * @param geneId
	 *            Gene id
	 */
	public void setGeneId(final String geneId) {
		this.geneId = geneId;
	}

	/**
	 * @return Position of first reference base on the chromosome
	 */
	public int getOffset() {
		return this.offset;
	}

	/**
	 * @param offset
	 *            Position of first reference base on the chromosome
	 */
	public void setOffset(final int offset) {
		this.offset = offset;
	}

	/**
	 * @return Length of reference sequence, -1 if unknown
	 */
	public int getLength() {
		return this.length;
	}

	/**
	 * @param length
	 *            Length of reference sequence
	 */
	public void setLength(final int length) {
		this.length = length;
	}

	/**
	 * @return True if reference is a transcriptome
	 */
	public boolean isTranscriptome() {
		return this.transcriptome;
	}

	/**
	 * @param transcriptome
	 *            True if reference is a transcriptome
	 */
	public void setTranscriptome(final boolean transcriptome) {
		this.transcriptome = transcriptome;
	}

	/**
	 * @return True if the reference file exists
	 */
	public boolean isUsable() {
		final String absolute = getAbsoluteFile();
		return !absolute.isEmpty() && new File(absolute).isFile();
	}

	/**
	 * Name of the reference: the gene name for a gene reference, otherwise the chromosome name,
	 * otherwise the file name.
	 * 
	 * @return Name of reference
	 */
	public String getBestName() {
		if (!this.gene.isEmpty()) {
			return this.gene;
		}
		if (!this.chromosome.isEmpty()) {
			return this.chromosome;
		}
		return new File(this.file).getName();
	}
}
