/*
 * Loads expression files through Transcriptomics.loadRegions into regions of one chromosome. They
 * are matched against an in-memory genome of two chromosomes, each with one gene, one transcript
 * and one exon. A kallisto abundance table and a read-to-reference CSV are written to temporary
 * files. The tests check which rows become regions and which read counts those regions carry.
 */
package genetics.lib.data.expression;

import static org.junit.Assert.assertEquals;

import genetics.lib.algos.rna.Transcriptomics;
import genetics.lib.data.expression.data.ExpressedRegion;
import genetics.lib.data.genes.Exon;
import genetics.lib.data.genes.Gene;
import genetics.lib.data.genes.Transcript;
import genetics.lib.resources.geneinfo.Genes;
import genetics.lib.resources.geneinfo.GenesFactory;
import genetics.lib.resources.geneinfo.GenesGenome;
import genetics.lib.resources.geneinfo.gtf.GTFGeneReader;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.species.Human;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExpressionReaderFactoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A second chromosome gives the genome a gene outside chr1, so the ENST2 row names a known
	 * transcript that is not on the loaded chromosome.
	 */
	private final Chromosome chr1 = new Chromosome(Species.getSpecies("Human"), 0, Human.Version.HG19.id);
	private final Chromosome chr2 = new Chromosome(Species.getSpecies("Human"), 1, Human.Version.HG19.id);

	@Test
	public void kallistoLinesOfOtherChromosomesAreLeftOut() throws Exception {
		File file = write("abundance.tsv", "target_id\tlength\teff_length\test_counts\ttpm\nENST1\t101\t80\t12.7\t5\nENST2\t101\t80\t3\t1\n");

		// 1000 is passed as the total read count; ENST2 belongs to the chr2 gene and adds no
		// region here.
		List<ExpressedRegion> regions = Transcriptomics.loadRegions(file, chr1, 1000, genome());

		// the transcript and its gene, both with the truncated count of ENST1
		assertEquals(2, regions.size());
		for (ExpressedRegion region : regions) {
			// est_counts 12.7 comes back as 12, so the fraction is cut off, not rounded.
			assertEquals(12, region.getAlignedSequences());
		}
	}

	@Test
	public void csvRegionsTakeTheGivenTotalReads() throws Exception {
		// The last row has an empty reference and counts toward no region, while the two GENE1
		// rows give the count 2.
		File file = write("reads.csv", "read,reference\nr1,GENE1\nr2,GENE1\nr3,\n");

		List<ExpressedRegion> regions = Transcriptomics.loadRegions(file, chr1, 1000, genome());

		assertEquals(1, regions.size());
		assertEquals(2, regions.get(0).getAlignedSequences());
		// The total comes from the argument, not from the three rows of the file.
		assertEquals(1000, regions.get(0).getTotalReads());
	}

	private File write(String name, String text) throws Exception {
		File file = tmp.newFile(name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.US_ASCII));
		return file;
	}

	private GenesGenome genome() throws Exception {
		// Each gene is numbered after its chromosome, so chr1 holds ENSG1, GENE1 and ENST1 and
		// chr2 the names ending in 2.
		return new GenesGenome(Species.getSpecies("Human"), Arrays.<Genes>asList(genes(chr1, "1"), genes(chr2, "2")));
	}

	private static Genes genes(Chromosome chromosome, String number) throws Exception {
		// The gene and its only exon both span 100 to 200.
		Gene gene = new Gene(GenesFactory.Genesource.Manual, chromosome, "ENSG" + number, "GENE" + number, 100, 200);
		Transcript transcript = new Transcript(gene);
		transcript.setEnsemblId("ENST" + number);
		transcript.addExon(new Exon(100, 200));
		gene.addTranscript(transcript);
		// The reader is built straight from the gene list, so no annotation file is read.
		return new GTFGeneReader(chromosome, new ArrayList<>(Arrays.asList(gene)));
	}
}
