package genetics.apps.gnaty;

import htsjdk.samtools.SAMFileHeader;
import htsjdk.samtools.SAMFileWriter;
import htsjdk.samtools.SAMFileWriterFactory;
import htsjdk.samtools.SAMRecord;
import htsjdk.samtools.SamReader;
import htsjdk.samtools.SamReaderFactory;
import htsjdk.samtools.ValidationStringency;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Small input files for the GNATY tests: a reference with two contigs and a sorted, indexed BAM
 * written from SAM text. On chr1, twelve reads cover position 60 (1-based) and all of them read G
 * where the reference has T; six start at 31 and six at 41, each 40 bases long. On chr2, four reads
 * of 30 bases start at 11 and match the reference.
 */
public class GnatyTestFiles {

	public static final String CHR1 = "GCTAAGACAATTACATAACATACACGTCAGCACGAACTTGTTGGCCAGTGTGAATCGCTTAAGGTTAAGTAAGTGTGATGCATACGCCTTACTTGCTGTGTCCACCATCGGACTGGCATT";
	public static final String CHR2 = "TTATTACACTCAGAACAGAACTCGGTAATTGACAGGTCACGCAGAGGCGCGCCTCCTGAAGTGCGTGGACACTCGCTATG";
	/** 1-based position of the substitution T>G on chr1 */
	public static final int SNP = 60;

	public static File writeFasta(File folder) throws IOException {
		File fasta = new File(folder, "ref.fasta");
		Files.write(fasta.toPath(), (">chr1\n" + CHR1.substring(0, 60) + "\n" + CHR1.substring(60) + "\n>chr2\n" + CHR2 + "\n").getBytes(StandardCharsets.US_ASCII));
		return fasta;
	}

	/**
	 * The SAM text of the reads described above; prefix is put in front of each read name.
	 */
	public static String samText(String prefix) {
		StringBuilder sam = new StringBuilder();
		sam.append("@HD\tVN:1.6\tSO:coordinate\n@SQ\tSN:chr1\tLN:").append(CHR1.length()).append("\n@SQ\tSN:chr2\tLN:").append(CHR2.length()).append("\n");
		String mutated = CHR1.substring(0, SNP - 1) + "G" + CHR1.substring(SNP);
		for (int i = 0; i < 12; i++) {
			int start = i < 6 ? 31 : 41;
			read(sam, prefix + String.format("r%02d", i), i % 2 == 0 ? 0 : 16, "chr1", start, mutated.substring(start - 1, start + 39));
		}
		for (int i = 0; i < 4; i++) {
			read(sam, prefix + "s" + i, i % 2 == 0 ? 0 : 16, "chr2", 11, CHR2.substring(10, 40));
		}
		return sam.toString();
	}

	private static void read(StringBuilder sam, String name, int flag, String contig, int start, String sequence) {
		sam.append(name).append('\t').append(flag).append('\t').append(contig).append('\t').append(start).append("\t60\t").append(sequence.length()).append("M\t*\t0\t0\t").append(sequence).append('\t');
		for (int i = 0; i < sequence.length(); i++) {
			sam.append('I');
		}
		sam.append('\n');
	}

	/**
	 * Writes the SAM text as a BAM in the order of its records, with a .bai index when the header
	 * says it is sorted by coordinate.
	 */
	public static File writeBam(File folder, String name, String samText) throws IOException {
		File sam = new File(folder, name + ".sam");
		Files.write(sam.toPath(), samText.getBytes(StandardCharsets.US_ASCII));
		File bam = new File(folder, name + ".bam");
		try (SamReader reader = SamReaderFactory.makeDefault().validationStringency(ValidationStringency.SILENT).open(sam)) {
			SAMFileWriterFactory factory = new SAMFileWriterFactory().setCreateIndex(reader.getFileHeader().getSortOrder() == SAMFileHeader.SortOrder.coordinate);
			try (SAMFileWriter writer = factory.makeBAMWriter(reader.getFileHeader(), true, bam)) {
				for (SAMRecord record : reader) {
					writer.addAlignment(record);
				}
			}
		}
		return bam;
	}

	public static File writeBam(File folder) throws IOException {
		return writeBam(folder, "sample", samText(""));
	}

	/**
	 * Two genes: ENSG00000000001 on chr1 (forward, 21..90) and ENSG00000000002 on chr2 (reverse,
	 * 5..60), one transcript with one exon each.
	 */
	public static File writeGtf(File folder) throws IOException {
		File gtf = new File(folder, "genes.gtf");
		String text = "chr1\ttest\tgene\t21\t90\t.\t+\t.\tgene_id \"ENSG00000000001\"; gene_name \"GENE1\"; gene_biotype \"protein_coding\";\n"
				+ "chr1\ttest\ttranscript\t21\t90\t.\t+\t.\tgene_id \"ENSG00000000001\"; transcript_id \"ENST00000000001\"; gene_name \"GENE1\"; transcript_biotype \"protein_coding\";\n"
				+ "chr1\ttest\texon\t21\t90\t.\t+\t.\tgene_id \"ENSG00000000001\"; transcript_id \"ENST00000000001\"; gene_name \"GENE1\";\n"
				+ "chr2\ttest\tgene\t5\t60\t.\t-\t.\tgene_id \"ENSG00000000002\"; gene_name \"GENE2\"; gene_biotype \"protein_coding\";\n"
				+ "chr2\ttest\ttranscript\t5\t60\t.\t-\t.\tgene_id \"ENSG00000000002\"; transcript_id \"ENST00000000002\"; gene_name \"GENE2\"; transcript_biotype \"protein_coding\";\n"
				+ "chr2\ttest\texon\t5\t60\t.\t-\t.\tgene_id \"ENSG00000000002\"; transcript_id \"ENST00000000002\"; gene_name \"GENE2\";\n";
		Files.write(gtf.toPath(), text.getBytes(StandardCharsets.US_ASCII));
		return gtf;
	}

	/**
	 * Runs the start command in a new JVM inside folder, as a user does, and returns what it
	 * printed (both streams); fails if it does not end within a minute.
	 * 
	 * @param jvmOptions options for the JVM, e.g. system properties
	 */
	public static String run(File folder, List<String> jvmOptions, String... args) throws IOException, InterruptedException {
		List<String> command = new ArrayList<>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.addAll(jvmOptions);
		command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), "genetics.apps.gnaty.bin.Gnaty"));
		command.addAll(Arrays.asList(args));
		File log = File.createTempFile("gnaty", ".log", folder);
		Process process = new ProcessBuilder(command).directory(folder).redirectErrorStream(true).redirectOutput(log).start();
		if (!process.waitFor(60, TimeUnit.SECONDS)) {
			process.destroyForcibly();
			throw new AssertionError("gnaty " + String.join(" ", args) + " did not end: " + new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
		}
		return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Runs a command without usage statistics.
	 */
	public static String run(File folder, String... args) throws IOException, InterruptedException {
		List<String> withoutTracking = new ArrayList<>(Arrays.asList(args));
		withoutTracking.add("--no-track");
		return run(folder, new ArrayList<String>(), withoutTracking.toArray(new String[0]));
	}
}
