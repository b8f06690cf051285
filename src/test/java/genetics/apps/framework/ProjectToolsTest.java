/*
 * Runs the ProjectTools command line in separate JVMs and then checks what was saved by reloading
 * patients.xml with PatientsXML. createProject writes two FASTA references (ACGT repeated 25 times
 * is 100 bases, TTGCA repeated 16 times is 80), a references.xml that lists them with absolute
 * paths, a project.ngs that points at the patients, references and rois files, and sample.bam
 * built from the SAM text in READS. The tests cover adding patients and alignments, matching
 * references, the info listing, coverage analysis and the lock refusal.
 */
package genetics.apps.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import genetics.apps.framework.data.internal.patients.Patient;
import genetics.apps.framework.data.internal.patients.PatientsXML;
import genetics.apps.framework.data.internal.patients.ngs.RawDataAlignment;
import genetics.apps.framework.data.internal.patients.ngs.ReferenceAlignment;

import htsjdk.samtools.SAMFileWriter;
import htsjdk.samtools.SAMFileWriterFactory;
import htsjdk.samtools.SAMRecord;
import htsjdk.samtools.SamInputResource;
import htsjdk.samtools.SamReader;
import htsjdk.samtools.SamReaderFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the project tools through ProjectTools.main in a child JVM, as a user does, on a project
 * with two references (chr1 of 100 and chr2 of 80 bases) and a sorted BAM with three reads on chr1
 * and one on chr2.
 */
public class ProjectToolsTest {

	/**
	 * Four 10-base reads with mapping quality 60: r1 at 1 and r2 at 5 on chr1 overlap on bases 5
	 * to 10, r3 at 50 has flag 16 (reverse strand), and r4 lies on chr2 at 10. They are listed in
	 * coordinate order, as the SO:coordinate header declares.
	 */
	private static final String READS = "r1\t0\tchr1\t1\t60\t10M\t*\t0\t0\tACGTACGTAC\tIIIIIIIIII\n"
			+ "r2\t0\tchr1\t5\t60\t10M\t*\t0\t0\tACGTACGTAC\tIIIIIIIIII\n"
			+ "r3\t16\tchr1\t50\t60\t10M\t*\t0\t0\tACGTACGTAC\tIIIIIIIIII\n"
			+ "r4\t0\tchr2\t10\t60\t10M\t*\t0\t0\tACGTACGTAC\tIIIIIIIIII\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File folder;
	private File project;

	@Before
	public void createProject() throws Exception {
		folder = tmp.getRoot();
		write("chr1.fa", ">chr1\n" + "ACGT".repeat(25) + "\n");
		write("chr2.fa", ">chr2\n" + "TTGCA".repeat(16) + "\n");
		write("references.xml", "<references>\n"
				+ "<reference species=\"Human\" version=\"hg19\" chromosome=\"chr1\" file=\"" + new File(folder, "chr1.fa") + "\" id=\"r1\"/>\n"
				+ "<reference species=\"Human\" version=\"hg19\" chromosome=\"chr2\" file=\"" + new File(folder, "chr2.fa") + "\" id=\"r2\"/>\n"
				+ "</references>\n");
		// roi.xml is named here but not created, which the analyse test expects to leave the
		// on-target count at -1.
		project = write("project.ngs", "<project><config><name>Demo</name></config>"
				+ "<files><patients>patients.xml</patients><references>references.xml</references><rois>roi.xml</rois></files></project>");
		// The @SQ lengths of 100 and 80 equal the FASTA lengths, so both references match by name
		// and length.
		writeBam("sample.bam", "@SQ\tSN:chr1\tLN:100\n@SQ\tSN:chr2\tLN:80\n", READS);
	}

	@Test
	public void addPatientIsSavedBeforeTheToolExits() throws Exception {
		String output = run("addPatient", "--id", "P1", "--firstName", "Ann", "--lastName", "Lee", "--gender", "female", "--phenotype", "ataxia");
		assertFalse(output, output.contains("Exception"));

		List<Patient> patients = loadPatients().getPatients();
		assertEquals(1, patients.size());
		Patient patient = patients.get(0);
		assertEquals("Ann Lee", patient.getName());
		assertEquals("P1", patient.getPatientId());
		assertEquals("Ann", patient.getFirstName());
		assertEquals("Lee", patient.getLastName());
		assertEquals(Patient.Gender.Female, patient.getGender());
		assertEquals("ataxia", patient.getPhenotype());

		// A second addPatient with the same id is refused, and the saved patient count stays at 1.
		assertTrue(run("addPatient", "--id", "P1").contains("Patient with id P1 already exists"));
		assertEquals(1, loadPatients().getPatients().size());
	}

	@Test
	public void addAlignmentAddsTheReferencesOfTheBam() throws Exception {
		run("addPatient", "--id", "P1");
		// The relative name resolves against folder, the child's working directory; the saved path
		// is absolute, as checked below.
		assertTrue(run("addAlignment", "--id", "P1", "--aln", "sample.bam").contains("Alignment added to P1"));

		Patient patient = loadPatients().getPatientById("P1");
		assertEquals(1, patient.getReads().size());
		// 4 reads in total, split as 3 on chr1 and 1 on chr2 in the reference alignments below.
		assertEquals(4, patient.getReads().get(0).getReads());
		RawDataAlignment alignment = patient.getReads().get(0).getRawDataAlignments().get(0);
		assertEquals(new File(folder, "sample.bam").getAbsolutePath(), alignment.getAlignmentFile());
		List<ReferenceAlignment> references = alignment.getAlignments();
		assertEquals(2, references.size());
		assertEquals("chr1", references.get(0).getReferenceChromosomeName());
		assertEquals(3, references.get(0).getSequences());
		assertEquals("chr2", references.get(1).getReferenceChromosomeName());
		assertEquals(1, references.get(1).getSequences());
		assertEquals(new File(folder, "chr2.fa").getAbsolutePath(), references.get(1).getReference());

		assertTrue(run("addAlignment", "--id", "P9", "--aln", "sample.bam").contains("Error: No patient with id P9 found"));
	}

	@Test
	public void addAlignmentMatchesReferencesByNameAndLength() throws Exception {
		run("addPatient", "--id", "P1");
		// "1" is chr1, while chr2 has another length than the project reference
		writeBam("other.bam", "@SQ\tSN:1\tLN:100\n@SQ\tSN:chr2\tLN:90\n", "r1\t0\t1\t1\t60\t10M\t*\t0\t0\tACGTACGTAC\tIIIIIIIIII\n");
		writeBam("none.bam", "@SQ\tSN:chr3\tLN:100\n", "r1\t0\tchr3\t1\t60\t10M\t*\t0\t0\tACGTACGTAC\tIIIIIIIIII\n");

		// other.bam yields only chr1, matched through "1" with length 100, while its chr2 of
		// length 90 differs from the project's 80. none.bam matches nothing and is refused.
		run("addAlignment", "--id", "P1", "--aln", "other.bam");
		assertTrue(run("addAlignment", "--id", "P1", "--aln", "none.bam").contains("Error: No matching references where found in project"));

		Patient patient = loadPatients().getPatientById("P1");
		// The refused none.bam adds no raw data, so the single entry comes from other.bam.
		assertEquals(1, patient.getReads().size());
		List<ReferenceAlignment> references = patient.getReads().get(0).getAlignments();
		assertEquals(1, references.size());
		assertEquals("chr1", references.get(0).getReferenceChromosomeName());
	}

	@Test
	public void infoListsPatientsRawDataAndAlignments() throws Exception {
		run("addPatient", "--id", "P1", "--name", "Ann");
		run("addAlignment", "--id", "P1", "--aln", "sample.bam");

		String output = run("info", "--patients", "--raw", "--alignments");
		assertTrue(output, output.contains("Project name: Demo\nPatients : 1\n"));
		assertTrue(output, output.contains("References : 2\n"));
		// Raw data lines start with "|--" and their alignments with "   |--", one level deeper.
		assertTrue(output, output.contains("Name: Ann ID: P1\n|--Name: sample.bam ReadCount: 4\n   |--Name: sample.bam References: 2\n"));

		// --patients alone lists no raw data
		output = run("info", "--patients");
		assertTrue(output, output.contains("Name: Ann ID: P1"));
		assertFalse(output, output.contains("|--"));
	}

	@Test
	public void analyseStoresTheCoverageWithTheAlignments() throws Exception {
		run("addPatient", "--id", "P1");
		run("addAlignment", "--id", "P1", "--aln", "sample.bam");
		String output = run("analyse", "--patientID", "P1", "--coverage");
		assertTrue(output, output.contains("Finished coverage calculations"));

		List<ReferenceAlignment> references = loadPatients().getPatientById("P1").getReads().get(0).getAlignments();
		// chr1: depth 2 where the first two reads overlap, 1 elsewhere
		assertEquals(2, references.get(0).getMaxCoverage());
		assertEquals(1, references.get(0).getAverageCoverage());
		// chr2 holds a single read, so its maximum depth is 1.
		assertEquals(1, references.get(1).getMaxCoverage());
		// no regions of interest, so no reads on or off target
		assertEquals(-1, references.get(0).getOnTargetReads());
		assertTrue(new File(references.get(0).getCoverage()).isFile());
		assertTrue(new File(references.get(1).getCoverage()).isFile());
		// Each reference gets its own coverage file.
		assertFalse(references.get(0).getCoverage().equals(references.get(1).getCoverage()));

		assertTrue(run("analyse", "--patientID", "P9", "--coverage").contains("Error: No patient with id P9 found"));
	}

	@Test
	public void lockedProjectIsNotChanged() throws Exception {
		// A lock left by another program; the tool must refuse, create no patients.xml and leave
		// the lock in place.
		write("project.ngs.lock", "uuid-of-another-program\nbob");
		assertTrue(run("addPatient", "--id", "P1").contains("Error: The project is currently locked"));
		assertFalse(new File(folder, "patients.xml").exists());
		assertTrue(new File(folder, "project.ngs.lock").exists());
	}

	private PatientsXML loadPatients() {
		PatientsXML patients = new PatientsXML(true);
		patients.loadConfig(new File(folder, "patients.xml").getPath(), null);
		return patients;
	}

	/**
	 * Runs the tool in a child JVM, because it ends with System.exit.
	 * 
	 * @return standard output and error of the tool
	 */
	private String run(String command, String... options) throws Exception {
		// The order is command, then project path, then options; the working directory is set to
		// folder so relative file names resolve there.
		List<String> args = new java.util.ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true", "-cp",
				System.getProperty("java.class.path"), ProjectTools.class.getName(), command, project.getPath()));
		args.addAll(List.of(options));
		Process process = new ProcessBuilder(args).directory(folder).redirectErrorStream(true).start();
		// All output is read before waiting; the read ends when the child closes its output, so a
		// full pipe never blocks the child.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		return output;
	}

	private File write(String name, String text) throws Exception {
		File file = new File(folder, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * Parses the SAM text with htsjdk and writes a BAM with presorted set to true, so the records
	 * must already be in coordinate order.
	 */
	private void writeBam(String name, String header, String reads) throws Exception {
		String sam = "@HD\tVN:1.6\tSO:coordinate\n" + header + reads;
		SamReader reader = SamReaderFactory.makeDefault().open(SamInputResource.of(new ByteArrayInputStream(sam.getBytes(StandardCharsets.UTF_8))));
		SAMFileWriter writer = new SAMFileWriterFactory().makeBAMWriter(reader.getFileHeader(), true, new File(folder, name));
		for (SAMRecord record : reader) {
			writer.addAlignment(record);
		}
		writer.close();
		reader.close();
	}
}
