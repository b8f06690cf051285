/*
 * Runs each GNATY command end to end in a child JVM through GnatyTestFiles.run and checks what it
 * prints and the files it writes. Every test shares one temporary folder with the child process:
 * inputs are made there with GnatyTestFiles or write, the process runs with that folder as its
 * working directory so relative names like sample.bam resolve there, and outputs are read back
 * with read or variantLines. The run overload without JVM options appends --no-track, while the
 * one with them does not. One test catches usage requests with a local HTTP server, and another
 * fills a cache folder before counting.
 */
package genetics.apps.gnaty.bin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import genetics.apps.gnaty.GnatyTestFiles;

import htsjdk.samtools.SAMFileHeader;
import htsjdk.samtools.SAMRecord;
import htsjdk.samtools.SamReader;
import htsjdk.samtools.SamReaderFactory;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs each GNATY command as a user does, in its own JVM, on files made here.
 */
public class GnatyTest {

	/**
	 * JUnit makes a new folder before each test and deletes it afterwards, so no test sees
	 * another's outputs.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A file the command did not write makes this throw, which fails the test instead of comparing
	 * against nothing.
	 */
	private List<String> read(String name) throws IOException {
		return Files.readAllLines(new File(folder.getRoot(), name).toPath(), StandardCharsets.UTF_8);
	}

	/**
	 * Drops both the ## meta lines and the #CHROM header line, leaving only variant records.
	 */
	private List<String> variantLines(String vcf) throws IOException {
		return read(vcf).stream().filter(line -> !line.startsWith("#")).collect(Collectors.toList());
	}

	private void write(String name, String text) throws IOException {
		Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void helpNamesEveryCommand() throws Exception {
		// An empty option list selects the overload with no arguments, so Gnaty starts with no
		// command and without --no-track, and its printed usage must name all six commands.
		String output = GnatyTestFiles.run(folder.getRoot(), Collections.<String> emptyList());
		for (String command : new String[] { "caller", "coverage", "variant_stats", "index", "meta", "counter" }) {
			assertTrue(output, output.contains(command));
		}
	}

	@Test
	public void callerWritesTheSubstitutionAsVcfAndCsv() throws Exception {
		GnatyTestFiles.writeFasta(folder.getRoot());
		GnatyTestFiles.writeBam(folder.getRoot());

		// The caller reads ref.fasta and sample.bam relative to the folder; the .vcf extension of
		// -out selects VCF here and .csv selects CSV below.
		String output = GnatyTestFiles.run(folder.getRoot(), "caller", "-bam", "sample.bam", "-ref", "ref.fasta", "-out", "out.vcf");

		assertTrue(output, output.contains("Found 1 variants"));
		List<String> variants = variantLines("out.vcf");
		assertEquals(1, variants.size());
		// The record names the contig 1, not chr1, and gives the 1-based position 60 where all
		// twelve reads show G over the reference T.
		assertTrue(variants.get(0), variants.get(0).startsWith("1\t60\t.\tT\tG\t"));

		// the CSV position is 1-based too
		GnatyTestFiles.run(folder.getRoot(), "caller", "-bam", "sample.bam", "-ref", "ref.fasta", "-out", "out.csv");
		// Index 1 skips the CSV header line and takes the first variant row.
		assertTrue(read("out.csv").get(1), read("out.csv").get(1).startsWith("1,60,g.60T>G,"));
	}

	@Test
	public void callerDeclaresEachInfoFieldOnce() throws Exception {
		GnatyTestFiles.writeFasta(folder.getRoot());
		GnatyTestFiles.writeBam(folder.getRoot());

		GnatyTestFiles.run(folder.getRoot(), "caller", "-bam", "sample.bam", "-ref", "ref.fasta", "-out", "out.vcf");

		// Counts the header lines that declare DP; a second declaration would make the list longer
		// than one.
		List<String> depth = read("out.vcf").stream().filter(line -> line.startsWith("##INFO=<ID=DP,")).collect(Collectors.toList());
		assertEquals(depth.toString(), 1, depth.size());
	}

	@Test
	public void callerOnTwoThreadsKeepsVariantsInsideMergedBedRegions() throws Exception {
		GnatyTestFiles.writeFasta(folder.getRoot());
		GnatyTestFiles.writeBam(folder.getRoot());
		// the two regions on chr1 overlap, and only their union holds position 60 (59 0-based)
		write("inside.bed", "chr1\t30\t52\ta\nchr1\t45\t62\tb\n");
		// 5..40 covers 1-based 6..40; reads start there but position 60 lies outside, so no record
		// may survive.
		write("outside.bed", "chr1\t5\t40\ta\n");
		// a region on chr2 only keeps chr1 out
		write("other.bed", "chr2\t45\t62\ta\n");

		// The three runs differ only in the BED and output names, so any difference in records
		// comes from region filtering alone.
		GnatyTestFiles.run(folder.getRoot(), "caller", "-bam", "sample.bam", "-ref", "ref.fasta", "-out", "inside.vcf", "-threads", "2", "-bed", "inside.bed", "-roi");
		GnatyTestFiles.run(folder.getRoot(), "caller", "-bam", "sample.bam", "-ref", "ref.fasta", "-out", "outside.vcf", "-threads", "2", "-bed", "outside.bed", "-roi");
		GnatyTestFiles.run(folder.getRoot(), "caller", "-bam", "sample.bam", "-ref", "ref.fasta", "-out", "other.vcf", "-threads", "2", "-bed", "other.bed", "-roi");

		List<String> inside = variantLines("inside.vcf");
		assertEquals(1, inside.size());
		assertTrue(inside.get(0), inside.get(0).startsWith("1\t60\t.\tT\tG\t"));
		assertEquals(0, variantLines("outside.vcf").size());
		assertEquals(0, variantLines("other.vcf").size());
	}

	@Test
	public void callerKeepsTheVariantOnTheLastBaseOfABedBlock() throws Exception {
		GnatyTestFiles.writeFasta(folder.getRoot());
		GnatyTestFiles.writeBam(folder.getRoot());
		// one block covering the whole line, whose last base is position 60
		write("block.bed", "chr1\t30\t60\ta\t0\t+\t30\t60\t0\t1\t30,\t0,\n");

		// BED12 columns: chromStart 30, one block of size 30 at offset 0, so the block spans
		// 0-based 30..59, that is 1-based 31..60, ending on the variant.
		GnatyTestFiles.run(folder.getRoot(), "caller", "-bam", "sample.bam", "-ref", "ref.fasta", "-out", "block.vcf", "-bed", "block.bed", "-roi");

		List<String> variants = variantLines("block.vcf");
		assertEquals(1, variants.size());
		assertTrue(variants.get(0), variants.get(0).startsWith("1\t60\t.\tT\tG\t"));
	}

	@Test
	public void callerStopsOnMissingReferenceAndEmptyBam() throws Exception {
		GnatyTestFiles.writeFasta(folder.getRoot());
		GnatyTestFiles.writeBam(folder.getRoot());
		// A header with only @HD has no @SQ lines, so the BAM holds no contigs at all.
		GnatyTestFiles.writeBam(folder.getRoot(), "empty", "@HD\tVN:1.6\tSO:coordinate\n");

		String output = GnatyTestFiles.run(folder.getRoot(), "caller", "-bam", "sample.bam", "-ref", "missing.fasta", "-out", "out.vcf");
		assertTrue(output, output.contains("Reference does not exist: missing.fasta"));
		// The caller must stop before creating the output file when the reference is missing.
		assertFalse(new File(folder.getRoot(), "out.vcf").exists());

		output = GnatyTestFiles.run(folder.getRoot(), "caller", "-bam", "empty.bam", "-ref", "ref.fasta", "-out", "empty.vcf");
		assertTrue(output, output.contains("Invalid BAM file specified, no contigs found empty.bam"));
	}

	@Test
	public void coverageWritesRunsOfEqualDepthPerContig() throws Exception {
		// chr3 has no reads
		String sam = GnatyTestFiles.samText("").replace("@SQ\tSN:chr2\tLN:80\n", "@SQ\tSN:chr2\tLN:80\n@SQ\tSN:chr3\tLN:50\n");
		// Inserts an @SQ line for chr3 right after chr2; the replaced text must match the header
		// exactly, and its LN:80 is the length of CHR2.
		GnatyTestFiles.writeBam(folder.getRoot(), "sample", sam);

		GnatyTestFiles.run(folder.getRoot(), "coverage", "-bam", "sample.bam", "-out", "depth.bed");

		// Runs are 0-based half-open: six reads cover 1-based 31..70 and six cover 41..80, giving
		// 6 on 30..40, 12 on 40..70 and 6 on 70..80; four reads cover 11..40 on chr2; chr3, with
		// no reads, writes no line.
		assertEquals(Arrays.asList("1\t30\t40\t6", "1\t40\t70\t12", "1\t70\t80\t6", "2\t10\t40\t4"), read("depth.bed"));
	}

	@Test
	public void variantStatsCountsPerChromosomeAndType() throws Exception {
		// Two SNPs (chr1 60, chr10 5) and two indels, an insertion A>AT and a deletion CA>C.
		write("variants.vcf", "##fileformat=VCFv4.2\n#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\tS1\n"
				+ "chr1\t60\t.\tT\tG\t40\t.\tDP=12\tGT\t1/1\n"
				+ "chr1\t70\t.\tA\tAT\t40\t.\tDP=12\tGT\t0/1\n"
				+ "chr2\t20\t.\tCA\tC\t40\t.\tDP=12\tGT\t0/1\n"
				+ "chr10\t5\t.\tG\tA\t40\t.\tDP=12\tGT\t0/1\n");

		String output = GnatyTestFiles.run(folder.getRoot(), "variant_stats", "-var", "variants.vcf");

		assertTrue(output, output.contains("Total variants 4\nSNPs 2\nIndels 2\n"));
		// Per-chromosome lines also name chromosomes without chr; chr1 holds one SNP and one
		// indel.
		assertTrue(output, output.contains("Total variants on 1: 2\nSNPs on 1: 1\nIndels on 1: 1\n"));
		assertTrue(output, output.contains("Total variants on 2: 1\nSNPs on 2: 0\nIndels on 2: 1\n"));
		// numeric names sort by value, so 10 comes after 2
		assertTrue(output, output.indexOf("on 2:") < output.indexOf("on 10:"));
	}

	@Test
	public void indexWritesFaiAndSendsUsageToTheConfiguredServer() throws Exception {
		GnatyTestFiles.writeFasta(folder.getRoot());
		// The handler runs on the server's own thread while the test reads the list, hence the
		// synchronized wrapper.
		List<String> requests = Collections.synchronizedList(new ArrayList<String>());
		// Port 0 lets the system pick a free port, which is read back through getAddress when
		// building the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().getPath());
			// Length -1 sends a 200 with no body, then close ends the exchange.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			// The server URL goes in as a system property, and this overload adds no --no-track,
			// so usage is sent.
			String output = GnatyTestFiles.run(folder.getRoot(),
					Arrays.asList("-Dgenetics.serverURL=http://127.0.0.1:" + server.getAddress().getPort() + "/"), "index", "-ref", "ref.fasta");

			assertTrue(output, output.contains("Indexed 2 sequences"));
		} finally {
			// Stopping in finally frees the port even when the assertion above fails.
			server.stop(0);
		}
		// Columns are name, length, byte offset, bases per line and bytes per line: chr1 starts
		// after the 6 bytes of ">chr1\n", and chr2 at 6 + 61 + 61 + 6 = 134.
		assertEquals(Arrays.asList("chr1\t120\t6\t60\t61", "chr2\t80\t134\t80\t81"), read("ref.fasta.fai"));
		// Exactly one request, to /gnaty.php; the list is read only after the child process has
		// ended.
		assertEquals(Arrays.asList("/gnaty.php"), requests);
	}

	@Test
	public void metaMergesTheSameReadsIntoOneIndexedBam() throws Exception {
		GnatyTestFiles.writeFasta(folder.getRoot());
		GnatyTestFiles.writeBam(folder.getRoot(), "first", GnatyTestFiles.samText(""));
		// the second input is already in query name order, so no sorted copy is made of it
		String sam = GnatyTestFiles.samText("");
		List<String> lines = new ArrayList<>(Arrays.asList(sam.split("\n")));
		// The first three lines are @HD and the two @SQ lines; the rest are reads.
		List<String> header = new ArrayList<>(lines.subList(0, 3));
		List<String> reads = new ArrayList<>(lines.subList(3, lines.size()));
		// Each line starts with its read name, so a plain string sort puts r00..r11 before s0..s3,
		// that is, query name order.
		Collections.sort(reads);
		// With SO:queryname, writeBam creates no index for this input.
		header.set(0, "@HD\tVN:1.6\tSO:queryname");
		header.addAll(reads);
		GnatyTestFiles.writeBam(folder.getRoot(), "second", String.join("\n", header) + "\n");

		// Both inputs go in one -bam argument, joined by the platform path separator.
		String output = GnatyTestFiles.run(folder.getRoot(), "meta", "-bam", "first.bam" + File.pathSeparator + "second.bam", "-ref", "ref.fasta", "-out", "merged.bam");

		// Each input holds the same 16 reads (12 on chr1, 4 on chr2), and every one is matched.
		assertTrue(output, output.contains("Found 16 matches, 0 mismatches"));
		// The index is named merged.bai, not merged.bam.bai.
		assertTrue(new File(folder.getRoot(), "merged.bai").exists());
		assertTrue(new File(folder.getRoot(), "second.bam").exists());
		assertFalse(new File(folder.getRoot(), "first.bam_SBN_merge.bam").exists());
		try (SamReader reader = SamReaderFactory.makeDefault().open(new File(folder.getRoot(), "merged.bam"))) {
			assertEquals(SAMFileHeader.SortOrder.coordinate, reader.getFileHeader().getSortOrder());
			int count = 0;
			int lastStart = 0;
			for (SAMRecord record : reader) {
				// Starts are compared only on chr1 (reference index 0); on chr2 they begin again
				// at 11, below the 41 left over from chr1.
				assertTrue(record.getReferenceIndex() > 0 || record.getAlignmentStart() >= lastStart);
				lastStart = record.getAlignmentStart();
				count++;
			}
			// 16 and not 32: the merge keeps one record per matched read.
			assertEquals(16, count);
		}

		// r1 is a prefix of r10 and r11 but names another read; s3 is only in the first input
		String unpadded = GnatyTestFiles.samText("").replaceAll("r0(\\d)", "r$1");
		GnatyTestFiles.writeBam(folder.getRoot(), "third", unpadded);
		// Removes only the s3 record, leaving fourth with 15 reads.
		GnatyTestFiles.writeBam(folder.getRoot(), "fourth", unpadded.replaceFirst("s3\t.*\n", ""));
		output = GnatyTestFiles.run(folder.getRoot(), "meta", "-bam", "third.bam" + File.pathSeparator + "fourth.bam", "-ref", "ref.fasta", "-out", "unpadded.bam");
		assertTrue(output, output.contains("Found 15 clones, 1 singles") && output.contains("Found 15 matches, 0 mismatches"));
	}

	@Test
	public void metaKeepsBothMatesOfAPairThatShareTheReadName() throws Exception {
		GnatyTestFiles.writeFasta(folder.getRoot());
		String quality = String.join("", Collections.nCopies(40, "I"));
		// Flags 99 and 147 mark the first and second mate of one proper pair, both named p1,
		// spanning 31..100 with template length 70.
		String sam = "@HD\tVN:1.6\tSO:coordinate\n@SQ\tSN:chr1\tLN:" + GnatyTestFiles.CHR1.length() + "\n@SQ\tSN:chr2\tLN:" + GnatyTestFiles.CHR2.length() + "\n"
				+ "p1\t99\tchr1\t31\t60\t40M\t=\t61\t70\t" + GnatyTestFiles.CHR1.substring(30, 70) + "\t" + quality + "\n"
				+ "p1\t147\tchr1\t61\t60\t40M\t=\t31\t-70\t" + GnatyTestFiles.CHR1.substring(60, 100) + "\t" + quality + "\n";
		GnatyTestFiles.writeBam(folder.getRoot(), "first", sam);
		GnatyTestFiles.writeBam(folder.getRoot(), "second", sam);

		GnatyTestFiles.run(folder.getRoot(), "meta", "-bam", "first.bam" + File.pathSeparator + "second.bam", "-ref", "ref.fasta", "-out", "merged.bam");

		List<Integer> starts = new ArrayList<>();
		try (SamReader reader = SamReaderFactory.makeDefault().open(new File(folder.getRoot(), "merged.bam"))) {
			for (SAMRecord record : reader) {
				starts.add(record.getAlignmentStart());
			}
		}
		// Both mates remain, once each and in coordinate order, although they share a name.
		assertEquals(Arrays.asList(31, 61), starts);
	}

	@Test
	public void counterCountsStrandedReadsPerGeneFromGtf() throws Exception {
		GnatyTestFiles.writeBam(folder.getRoot());
		GnatyTestFiles.writeGtf(folder.getRoot());

		// With strand: the six forward chr1 reads count for GENE1 (forward) and the two reverse
		// chr2 reads for GENE2 (reverse); the other six chr1 and two chr2 reads, 8 in all, have no
		// feature.
		GnatyTestFiles.run(folder.getRoot(), "counter", "-bam", "sample.bam", "-gtf", "genes.gtf", "-out", "counts.txt");

		// stranded: only the reads on the strand of the gene count, the others have no feature
		assertEquals(Arrays.asList("ENSG00000000001\t6", "ENSG00000000002\t2", "__no_feature\t8", "__ambiguous\t0", "__too_low_aQual\t0",
				"__not_aligned\t0", "__alignment_not_unique\t0"), read("counts.txt"));
	}

	@Test
	public void counterCountsAPairOnceWhenTheMateStartsOnTheLastBaseOfTheGene() throws Exception {
		GnatyTestFiles.writeGtf(folder.getRoot());
		String sam = GnatyTestFiles.samText("");
		// Keeps everything before the first read, that is, the @HD and both @SQ lines.
		String header = sam.substring(0, sam.indexOf("r00\t"));
		String quality = "IIIIIIIIII";
		// the first mate starts on 90, the last base of ENSG00000000001; the second lies inside the gene
		GnatyTestFiles.writeBam(folder.getRoot(), "pair", header
				+ "p1\t129\tchr1\t61\t60\t10M\t=\t90\t0\t" + GnatyTestFiles.CHR1.substring(60, 70) + "\t" + quality + "\n"
				+ "p1\t65\tchr1\t90\t60\t10M\t=\t61\t0\t" + GnatyTestFiles.CHR1.substring(89, 99) + "\t" + quality + "\n");

		// Both mates touch GENE1 (21..90), one only on its last base; the pair must add 1, not 2.
		GnatyTestFiles.run(folder.getRoot(), "counter", "-bam", "pair.bam", "-gtf", "genes.gtf", "-out", "pair.txt");

		assertEquals("ENSG00000000001\t1", read("pair.txt").get(0));
	}

	@Test
	public void counterEndsOnMissingOrUnreadableBam() throws Exception {
		GnatyTestFiles.writeGtf(folder.getRoot());
		// An empty file exists, so the reader fails on its contents rather than on a missing path.
		write("broken.bam", "");

		String output = GnatyTestFiles.run(folder.getRoot(), "counter", "-bam", "missing.bam", "-gtf", "genes.gtf", "-out", "missing.txt");
		assertTrue(output, output.contains("No valid bam file was specified: missing.bam"));

		// the reader fails on the file, the counting still ends and writes no reads
		GnatyTestFiles.run(folder.getRoot(), "counter", "-bam", "broken.bam", "-gtf", "genes.gtf", "-out", "broken.txt");
		// The first three lines must still be written, all with zero reads.
		assertEquals(Arrays.asList("ENSG00000000001\t0", "ENSG00000000002\t0", "__no_feature\t0"), read("broken.txt").subList(0, 3));
	}

	/**
	 * Name under which the cache keeps a download (see Cache.getCacheName).
	 */
	private File cached(String url, String source) {
		// The URL is split at length/2 with integer division, so for an odd length the second half
		// is one character longer; each half is hashed on its own.
		return new File(new File(folder.getRoot(), "cache"), source + url.substring(0, url.length() / 2).hashCode() + "-" + url.substring(url.length() / 2).hashCode());
	}

	@Test
	public void counterLoadsOnlineGenesFromTheCacheFolder() throws Exception {
		GnatyTestFiles.writeBam(folder.getRoot());
		// Files.write makes no parent folders, so the cache folder has to exist first.
		new File(folder.getRoot(), "cache").mkdir();
		// the three LRG lists of GRCh37, as the server would give them
		Files.write(cached("ftp://ftp.ebi.ac.uk/pub/databases/lrgex/list_LRGs_GRCh37.txt", "LRG").toPath(),
				"# lrg_id\tHGNC_id\tstatus\tchr_name\tstart\tend\tstrand\nLRG_1\tGENE1\tpublic\t1\t21\t90\t1\nLRG_2\tGENE2\tpublic\t2\t5\t60\t-1\n".getBytes(StandardCharsets.UTF_8));
		Files.write(cached("ftp://ftp.ebi.ac.uk/pub/databases/lrgex/list_LRGs_transcripts_GRCh37.txt", "LRG").toPath(),
				"LRG_1t1\tGENE1\t1\t1\t21\t90\t21-90\t.\t25\t85\nLRG_2t1\tGENE2\t2\t-1\t5\t60\t5-60\t.\t10\t50\n".getBytes(StandardCharsets.UTF_8));
		Files.write(cached("ftp://ftp.ebi.ac.uk/pub/databases/lrgex/list_LRGs_transcripts_xrefs.txt", "LRG").toPath(),
				"LRG_1\tGENE1\t.\tt1\tNM_1\tENST1\nLRG_2\tGENE2\t.\tt1\tNM_2\tENST2\n".getBytes(StandardCharsets.UTF_8));

		// No GTF is given; genes come from the cached lists, where LRG_1 is forward on 1 (21..90)
		// and LRG_2 reverse on 2 (5..60), giving the same 6, 2 and 8 as the stranded GTF count.
		GnatyTestFiles.run(folder.getRoot(), "counter", "-bam", "sample.bam", "-genes", "lrg", "-out", "counts.txt");

		// chromosomes the BAM does not hold add no reads
		assertEquals(Arrays.asList("LRG_1\t6", "LRG_2\t2", "__no_feature\t8"), read("counts.txt").subList(0, 3));
	}
}
