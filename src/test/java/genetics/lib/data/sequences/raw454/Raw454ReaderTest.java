/*
 * Reads a FASTA file and its separate quality file together through RawDataReaderFactory, where
 * the quality file has a record for the second read only.
 */
package genetics.lib.data.sequences.raw454;

import static org.junit.Assert.assertEquals;

import genetics.lib.data.sequences.RawDataReaderFactory;
import genetics.lib.data.sequences.fastq.RawDataReader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Raw454ReaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aReadWithoutQualitiesLeavesTheNextReadsQualities() throws Exception {
		String bases = "ACGT".repeat(100);
		String qualities = "20 ".repeat(400).trim();
		File fasta = tmp.newFile("reads.fna");
		// r1 has 8 bases and r2 has 400, one quality value for each base of r2.
		Files.write(fasta.toPath(), (">r1\nACGTACGT\n>r2\n" + bases + "\n").getBytes(StandardCharsets.US_ASCII));
		File quality = tmp.newFile("reads.qual");
		Files.write(quality.toPath(), (">r2\n" + qualities + "\n").getBytes(StandardCharsets.US_ASCII));

		RawDataReader reader = RawDataReaderFactory.createReader(fasta, quality);
		// With no quality record, r1 still gets one '?' per base, and the quality file's first
		// record goes to r2 by name, not to r1 by position.
		assertEquals("????????", reader.next().getQuality());
		// The numeric quality 20 is written as '5', the character 20 + 33 in the usual Phred+33
		// encoding.
		assertEquals("5".repeat(400), reader.next().getQuality());
		reader.close();
	}
}
