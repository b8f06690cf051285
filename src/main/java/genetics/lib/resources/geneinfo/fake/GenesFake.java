/*
 * An empty Genes implementation bound to one chromosome. It holds no genes, so its size is 0,
 * getAll returns an empty list, lookups return null and the load methods do nothing. It still
 * reports itself ready and correctly loaded, and loadGeneDetails returns true, so callers that
 * check those flags carry on as if loading had succeeded.
 */
package genetics.lib.resources.geneinfo.fake;

import genetics.lib.data.genes.Gene;
import genetics.lib.data.genes.Transcript;
import genetics.lib.resources.expression.ProteinExpressionFactory;
import genetics.lib.resources.geneinfo.Genes;
import genetics.lib.resources.geneinfo.GenesFactory;
import genetics.lib.resources.genome.Chromosome;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GenesFake implements Genes {

	private final Chromosome chromosome;
	public GenesFake(Chromosome chromosome) {
		this.chromosome = chromosome;
	}
	@Override
	public Gene getGene(int i) {
		return null;
	}

	@Override
	public int getSize() {
		return 0;
	}

	@Override
	public List<Gene> getAll() {
		return Collections.emptyList();
	}

	@Override
	public boolean loadGeneDetails(Gene gene) {
		return true;
	}

	@Override
	public String getTranscriptSearchUrl(Transcript t) {
		return "";
	}

	@Override
	public ArrayList<Gene> getRegion(int start, int end) {
		// Unlike getAll, a region query returns null rather than an empty list, so callers must
		// check for null.
		return null;
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public String getName() {
		return "Fake Genes";
	}

	@Override
	public String getGeneSearchUrl(Gene gene) {
		return "";
	}

	@Override
	public Chromosome getChromosome() {
		return chromosome;
	}

	@Override
	public int getReferenceVersion() {
		// The version is read from the chromosome on each call, so the constructor's chromosome
		// must be non-null for this to work.
		return chromosome.getVersion();
	}

	@Override
	public void close() {		
	}

	@Override
	public void loadAllGeneDetails() { }
	@Override
	public void loadAllGeneDetails(boolean quick) { }

	@Override
	public Gene getGeneByName(String geneName) {
		return null;
	}

	@Override
	public Gene getGeneByEntrezId(int id) {
		return null;
	}

	@Override
	public Gene getGeneById(String sourceID) {
		return null;
	}
	@Override
	public Gene getGene(String ensemblId) {
		return null;
	}
	@Override
	public boolean loadedCorrectly() {
		return true;
	}
	@Override
	public String getSourceVersion() {
		return "None";
	}
	@Override
	public GenesFactory.Genesource getSource() {
		return GenesFactory.Genesource.None;
	}
	@Override
	public void loadGeneDescriptions() throws IOException {
		
	}
	@Override
	public void loadTissueExpressions(ProteinExpressionFactory.Provider source) throws IOException {
		
	}
}
