package genetics.lib.resources.geneinfo;

import genetics.lib.data.DataSource;
import genetics.lib.data.genes.Gene;
import genetics.lib.data.genes.Transcript;
import genetics.lib.resources.expression.ProteinExpressionFactory;
import genetics.lib.resources.genome.Chromosome;

import java.io.IOException;
import java.util.List;

/**
 * This is the gene annotation of a single chromosome. GenesGenome builds one per chromosome index
 * for the non-Refseq, non-Manual sources.
 */
public interface Genes extends DataSource {

	public Chromosome getChromosome();

	public int getReferenceVersion();

	public int getSize();

	public Gene getGene(int index);

	public Gene getGene(String name);

	/** get gene by its name
	 * @param name of the gene
	 * @return null if not found
	 */
	public Gene getGeneByName(String name);

	/** get gene by its ENS ID
	 * @param geneId ID of the gene
	 * @return null if not found
	 */
	public Gene getGeneById(String geneId);

	/** get gene by EntrezId (null if not available)
	 * @param entrezId EntrezId of the gene
	 * @return
	 */
	public Gene getGeneByEntrezId(int entrezId);

	/**
	 * @return all genes in given annotation
	 */
	public List<Gene> getAll();

	public List<Gene> getRegion(int offset, int end);

	/**
	 * loads details of the gene
	 * @param gene
	 * @return true if gene was loaded correctly
	 */
	public boolean loadGeneDetails(Gene gene);

	/**
	 * loads all details
	 */
	public void loadAllGeneDetails();

	/**
	 * loads all details, tries to use quickloading
	 * @param quick
	 */
	public void loadAllGeneDetails(boolean quick);

	public String getTranscriptSearchUrl(Transcript trans);

	public String getGeneSearchUrl(Gene gene);

	public boolean loadedCorrectly();

	public String getSourceVersion();

	public GenesFactory.Genesource getSource();

	/**
	 * GenesGenome logs a failure here and continues with the other chromosomes.
	 */
	public void loadGeneDescriptions() throws IOException;

	/**
	 * Reads files and maps protein to genes.
	 * @param source Expression data source
	 * @throws IOException
	 */
	public void loadTissueExpressions(ProteinExpressionFactory.Provider source) throws IOException;
}
