package genetics.lib.tools.variants;

import static org.junit.Assert.assertEquals;

import genetics.lib.data.genes.Transcript;
import genetics.lib.resources.geneinfo.gtf.GTFGeneReader;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.species.Human;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HGVSDNATest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aTwoBaseSubstitutionEndsOnItsSecondBase() {
		assertEquals("g.5_6delinsGT", HGVSDNA.getGenomicName("AC", "GT", 4));
	}

	/**
	 * FWD codes in its first two exons and has a UTR-only third exon. REV, on the minus strand,
	 * codes in its second and third exons, with UTR-only exons on both sides.
	 */
	@Test
	public void basesOfUTROnlyExonsCountFromTheCodingStartAndStop() throws Exception {
		File gtf = folder.newFile("utr.gtf");
		StringBuilder text = new StringBuilder();
		gene(text, "FWD", "+", new int[] { 101, 120, 131, 150, 161, 180 }, new int[] { 111, 120, 131, 140 });
		gene(text, "REV", "-", new int[] { 201, 220, 231, 250, 261, 280, 291, 300 }, new int[] { 241, 250, 261, 270 });
		Files.write(gtf.toPath(), text.toString().getBytes(StandardCharsets.US_ASCII));
		GTFGeneReader genes = new GTFGeneReader(new Chromosome(Species.getSpecies("Human"), 0, Human.Version.HG19.id), gtf.getPath());

		// ten 3' UTR bases follow the coding stop in the second exon, so the third exon starts at c.*11
		Transcript forward = genes.getGeneByName("FWD").getTranscript(0);
		assertEquals("c.*11", HGVSDNA.getCodingPosition(forward, forward.getExon(2).getStart()));
		// on the minus strand the transcript runs from the highest exon down
		Transcript reverse = genes.getGeneByName("REV").getTranscript(0);
		assertEquals("c.-11", HGVSDNA.getCodingPosition(reverse, reverse.getExon(3).getStart()));
		assertEquals("c.*11", HGVSDNA.getCodingPosition(reverse, reverse.getExon(0).getStop()));
	}

	/**
	 * Writes a gene with one transcript; exons and cds hold start and stop pairs in ascending order.
	 */
	private static void gene(StringBuilder text, String gene, String strand, int[] exons, int[] cds) {
		line(text, "gene", exons[0], exons[exons.length - 1], strand, gene, null);
		line(text, "transcript", exons[0], exons[exons.length - 1], strand, gene, gene + "-T");
		for (int i = 0; i < exons.length; i += 2) {
			line(text, "exon", exons[i], exons[i + 1], strand, gene, gene + "-T");
		}
		for (int i = 0; i < cds.length; i += 2) {
			line(text, "CDS", cds[i], cds[i + 1], strand, gene, gene + "-T");
		}
	}

	private static void line(StringBuilder text, String type, int start, int stop, String strand, String gene, String transcript) {
		text.append("chr1\ttest\t").append(type).append('\t').append(start).append('\t').append(stop).append("\t.\t").append(strand).append("\t.\tgene_id=").append(gene);
		if (transcript == null) {
			text.append(";name=").append(gene);
		} else if (type.equals("transcript")) {
			text.append(";id=").append(transcript).append(";gene_type=protein_coding");
		} else {
			text.append(";parent=").append(transcript);
		}
		text.append('\n');
	}
}
