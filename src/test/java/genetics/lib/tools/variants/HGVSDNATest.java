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
		line(text, "gene", 101, 180, "+", "FWD", null);
		line(text, "transcript", 101, 180, "+", "FWD", "FWD-T");
		line(text, "exon", 101, 120, "+", "FWD", "FWD-T");
		line(text, "exon", 131, 150, "+", "FWD", "FWD-T");
		line(text, "exon", 161, 180, "+", "FWD", "FWD-T");
		line(text, "CDS", 111, 120, "+", "FWD", "FWD-T");
		line(text, "CDS", 131, 140, "+", "FWD", "FWD-T");
		line(text, "gene", 201, 300, "-", "REV", null);
		line(text, "transcript", 201, 300, "-", "REV", "REV-T");
		line(text, "exon", 201, 220, "-", "REV", "REV-T");
		line(text, "exon", 231, 250, "-", "REV", "REV-T");
		line(text, "exon", 261, 280, "-", "REV", "REV-T");
		line(text, "exon", 291, 300, "-", "REV", "REV-T");
		line(text, "CDS", 241, 250, "-", "REV", "REV-T");
		line(text, "CDS", 261, 270, "-", "REV", "REV-T");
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
