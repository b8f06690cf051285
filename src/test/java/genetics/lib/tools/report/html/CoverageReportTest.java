/*
 * Writes a small coordinate-sorted BAM file in setUp, computes TranscriptCoverage for a transcript
 * over it and checks the HTML that CoverageReport writes. report() builds a fresh gene and
 * transcript on each call, and the strand is its only input that varies, so the forward and
 * reverse tests read the same reads. A third test feeds a transcript without exons through the
 * same coverage calculation.
 */
package genetics.lib.tools.report.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import genetics.lib.data.alignments.bam.SequenceBAM;
import genetics.lib.data.genes.Exon;
import genetics.lib.data.genes.Gene;
import genetics.lib.data.genes.Transcript;
import genetics.lib.resources.geneinfo.GenesFactory;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.tools.coverage.TranscriptCoverage;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import htsjdk.samtools.SAMFileHeader;
import htsjdk.samtools.SAMFileWriter;
import htsjdk.samtools.SAMFileWriterFactory;
import htsjdk.samtools.SAMRecord;
import htsjdk.samtools.SAMSequenceRecord;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Writes the coverage report of a two exon transcript from a small BAM file: exon 1 (100-149) is
 * read 30 times forward and 10 times backward, exon 2 (300-349) 3 times forward.
 */
public class CoverageReportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * setUp writes it anew before each test, and every report reads it through SequenceBAM.
	 */
	private File bam;

	@Before
	public void setUp() throws Exception {
		// The graphs are drawn through a temporary frame, which needs a display (Xvfb in CI).
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		SAMFileHeader header = new SAMFileHeader();
		header.setSortOrder(SAMFileHeader.SortOrder.coordinate);
		header.addSequence(new SAMSequenceRecord("chr1", 1000));
		bam = tmp.newFile("sample.bam");
		// The true argument declares the records presorted, so they must be added in coordinate
		// order, which the two loops do.
		SAMFileWriter writer = new SAMFileWriterFactory().makeBAMWriter(header, true, bam);
		for (int i = 0; i < 40; i++) {
			// Reads 30 to 39 are on the reverse strand, giving 30 forward and 10 backward.
			writer.addAlignment(read(header, "e1r" + i, 101, i >= 30));
		}
		for (int i = 0; i < 3; i++) {
			writer.addAlignment(read(header, "e2r" + i, 301, false));
		}
		writer.close();
	}

	private static SAMRecord read(SAMFileHeader header, String name, int start, boolean reverse) {
		SAMRecord record = new SAMRecord(header);
		record.setReadName(name);
		record.setReferenceName("chr1");
		// SAM starts are 1-based: a start of 101 with 50M covers the 50 positions the report
		// counts for exon 100-149, and 301 covers those of 300-349.
		record.setAlignmentStart(start);
		record.setCigarString("50M");
		record.setReadString("ACGTACGTAC".repeat(5));
		// Fifty quality characters to match the 50 bases of the read string and the 50M CIGAR.
		record.setBaseQualityString("I".repeat(50));
		record.setMappingQuality(60);
		record.setReadNegativeStrandFlag(reverse);
		return record;
	}

	private String report(boolean reverse) throws Exception {
		Gene gene = new Gene(GenesFactory.Genesource.Manual, new Chromosome("chr1"), "ENSG1", "TESTGENE", 100, 349);
		Transcript transcript = new Transcript(gene);
		transcript.setName("TESTGENE-001");
		transcript.setReverse(reverse);
		// The report shows the RefSeq id in parentheses after the transcript name.
		transcript.addRefSeqID("NM_000001");
		transcript.addExon(new Exon(100, 149));
		transcript.addExon(new Exon(300, 349));
		gene.addTranscript(transcript);

		TranscriptCoverage coverage = new TranscriptCoverage(new SequenceBAM(bam.getPath(), null), transcript);
		coverage.calculate(TranscriptCoverage.DEFAULT_MARGIN);
		ReportPatient patient = new ReportPatient();
		patient.setId("P-17");
		patient.setInternalName("sample");
		// The project name holds angle brackets, which the report must escape.
		CoverageReport report = new CoverageReport("Test lab", "Project <1>", coverage, patient, 10);
		File html = tmp.newFile(reverse ? "reverse.html" : "report.html");
		report.saveReport(html);
		// The file is read back as UTF-8 so the test inspects the exact text written.
		return new String(Files.readAllBytes(html.toPath()), "UTF-8");
	}

	@Test
	public void reportHoldsTheCoverageOfTheBamFile() throws Exception {
		String html = report(false);
		assertTrue(html.contains(" Coverage report</h1>"));
		assertTrue(html.contains("Project &lt;1&gt;"));
		assertTrue(html.contains("<b>ID:</b> P-17"));
		assertTrue(html.contains("<b>Gene : </b>TESTGENE<br>"));
		assertTrue(html.contains("<b>Transcript : </b>TESTGENE-001(NM_000001)<br>"));
		// 100 positions: 50 at 40 reads, 50 at 3 reads
		assertTrue(html.contains("<b>Minimum coverage : </b>3<br>"));
		assertTrue(html.contains("<b>Maximum coverage : </b>40<br>"));
		// (50 × 40 + 50 × 3) / 100 = 21.5 is shown as 21.
		assertTrue(html.contains("<b>Average coverage : </b>21<br>"));
		// levels 1, 10, 20, 50: all positions reach 1, half reach 10 and 20, none 50
		assertTrue(html.contains("<td>100%</td><td>50%</td><td>50%</td><td>0%</td>"));
		// exon rows: number, coding, average, min, max, forward/backward balance, first levels
		assertTrue(html.contains("<tr ><td >1</td><td >No</td><td >40</td><td >40</td><td >40</td><td >33.33%</td><td >100%</td><td >100%</td><td >100%</td><td >0%</td>"));
		String bad = "id=\"badCoverage\"";
		// Exon 2 at 3 reads is marked badCoverage on the row and on each cell. Its balance is 0%
		// with no backward read, against 10 to 30 = 33.33% for exon 1.
		assertTrue(html.contains("<tr " + bad + "><td " + bad + ">2</td><td " + bad + ">No</td><td " + bad + ">3</td><td " + bad + ">3</td><td " + bad
				+ ">3</td><td " + bad + ">0%</td><td " + bad + ">100%</td><td " + bad + ">0%</td>"));
		// the average and the minimum exon coverage graphs
		Matcher images = Pattern.compile("<img style=\"width: 200px; height: 244px;[^\"]*\" src=\"data:image/png;base64,[A-Za-z0-9+/=]{100,}\"").matcher(html);
		assertTrue(images.find());
		// Only one image has the 200 by 244 size with an inline base64 PNG; the other graph is 300
		// wide.
		assertFalse(images.find());
		assertTrue(html.contains("<img style=\"width: 300px; height: 244px;"));
	}

	@Test
	public void reverseTranscriptListsTheLastExonFirst() throws Exception {
		String html = report(true);
		// On the reverse strand the exon at 300-349 is numbered 1 and listed first, while the
		// well-covered one becomes 2.
		int first = html.indexOf("<td id=\"badCoverage\">1</td><td id=\"badCoverage\">No</td><td id=\"badCoverage\">3</td>");
		int second = html.indexOf("<tr ><td >2</td><td >No</td><td >40</td>");
		assertTrue(html, first > 0);
		assertTrue(html, second > first);
		// No exon numbered 2 is flagged.
		assertEquals(-1, html.indexOf("<td id=\"badCoverage\">2</td>"));
	}

	@Test
	public void transcriptWithoutReadPositionsHasZeroCoverage() throws Exception {
		// No exons are added, so the transcript has no positions to count.
		Gene gene = new Gene(GenesFactory.Genesource.Manual, new Chromosome("chr1"), "ENSG2", "EMPTYGENE", 100, 349);
		Transcript transcript = new Transcript(gene);
		gene.addTranscript(transcript);

		TranscriptCoverage coverage = new TranscriptCoverage(new SequenceBAM(bam.getPath(), null), transcript);
		coverage.calculate(TranscriptCoverage.DEFAULT_MARGIN);
		assertEquals(0, coverage.getMinCoverage());
		assertEquals(0, coverage.getMaxCoverage());
		// The calculation yields zeros instead of failing on an empty transcript.
		assertEquals(0.0, coverage.getMinTranscriptCoverage(0), 0.0);
	}
}
