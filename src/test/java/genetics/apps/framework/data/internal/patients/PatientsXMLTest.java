/*
 * Tests the XML store of patients: PatientsXML writes each change to its file as it is made, and a
 * second instance reads the same tree back. Every child object is attached to its parent before
 * its fields are set, so each setter must save on its own. The boolean constructor argument
 * selects fast loading, which keeps a missing reference path as stored instead of looking it up in
 * the ReferenceManagerXML given to loadConfig. The last test checks that a file that cannot be
 * parsed is left as it was.
 */
package genetics.apps.framework.data.internal.patients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import genetics.apps.framework.data.internal.patients.ngs.PatientRawData;
import genetics.apps.framework.data.internal.patients.ngs.RawDataAlignment;
import genetics.apps.framework.data.internal.patients.ngs.ReferenceAlignment;
import genetics.apps.framework.data.internal.patients.ngs.VariantsInfoEntry;
import genetics.apps.framework.data.internal.references.ReferenceManagerXML;
import genetics.apps.framework.data.internal.roi.RegionGroupContainer;
import genetics.lib.data.sequences.SequencingType;
import genetics.lib.tools.enums.ValidationState;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PatientsXMLTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Every change made after an element is in the tree reaches the file without a close, and a
	 * new store reads back the same patients.
	 */
	@Test
	public void changesAreSavedAsTheyHappenAndLoadedBack() throws Exception {
		// No file exists here yet; the patients added below must create it, since the second store
		// reads it without any explicit save.
		String file = tmp.getRoot() + "/patients.xml";
		PatientsXML patients = new PatientsXML(false);
		patients.loadConfig(file, null);

		Patient first = patients.addPatient("Ann");
		first.setPatientId("P1");
		first.setGender(Patient.Gender.NA);
		// Coverage gets two regions, Variants an empty set and CNV nothing, so the reload must
		// tell an empty set apart from no restriction.
		first.setRoIRestrictions(RegionGroupContainer.RoIType.Coverage, new HashSet<>(Arrays.asList("R1", "R2")));
		first.setRoIRestrictions(RegionGroupContainer.RoIType.Variants, new HashSet<String>());
		first.validate(ValidationState.Validated, "lab");
		// Each object is added to its parent before its setters run, so every later setter must
		// write through the element that is already attached.
		PatientRawData raw = new PatientRawData("reads");
		first.addRead(raw);
		raw.setDataType(SequencingType.DNA_Meth);
		raw.setReads(4);
		RawDataAlignment alignment = new RawDataAlignment("aln");
		raw.addRawDataAlignment(alignment);
		alignment.setAlignmentFile(tmp.getRoot() + "/sample.bam");
		ReferenceAlignment reference = new ReferenceAlignment("chr1");
		alignment.addAlignment(reference);
		reference.setReferenceChromosomeName("chr1");
		reference.setReference("/elsewhere/chr1.fa");
		// The six numbers are read back in order as max, average, median, mode, on-target reads
		// and off-target reads, followed by the region string.
		reference.setCoverage(tmp.getRoot() + "/1/c.cov", 5, 3, 2, 1, 7, 8, "R1 R2");
		reference.setKnownVariants(2, Arrays.asList("ataxia"));
		VariantsInfoEntry variants = new VariantsInfoEntry("calls");
		first.addVariants(variants);
		variants.setVariantsFile("/elsewhere/calls.vcf", 12);
		Patient second = patients.addPatient("Bob");
		// Swaps positions 0 and 1, so Bob is listed first after the reload.
		patients.switchPatients(0, 1);

		// A second store on the same file, opened without closing the first, shows that the
		// changes are already on disk.
		PatientsXML loaded = new PatientsXML(true);
		loaded.loadConfig(file, null);
		List<Patient> list = loaded.getPatients();
		assertEquals(Arrays.asList("Bob", "Ann"), Arrays.asList(list.get(0).getName(), list.get(1).getName()));
		Patient ann = loaded.getPatientById("P1");
		// Lookups by user id and by internal id must give the same object, and the internal ids
		// must survive the reload.
		assertSame(ann, loaded.getPatientByInternalId(first.getPatientIdInternal()));
		assertSame(list.get(0), loaded.getPatientByInternalId(second.getPatientIdInternal()));
		assertEquals(Patient.Gender.NA, ann.getGender());
		assertEquals(new HashSet<>(Arrays.asList("R1", "R2")), ann.getRoIRestrictions(RegionGroupContainer.RoIType.Coverage));
		assertEquals(Collections.emptySet(), ann.getRoIRestrictions(RegionGroupContainer.RoIType.Variants));
		assertNull(ann.getRoIRestrictions(RegionGroupContainer.RoIType.CNV));
		assertEquals(ValidationState.Validated, ann.getValidationState());
		assertEquals("lab", ann.getValidationName());

		PatientRawData loadedRaw = ann.getReads().get(0);
		assertEquals(SequencingType.DNA_Meth, loadedRaw.getDataType());
		assertEquals(4, loadedRaw.getReads());
		RawDataAlignment loadedAlignment = loadedRaw.getRawDataAlignments().get(0);
		assertEquals(tmp.getRoot() + "/sample.bam", loadedAlignment.getAlignmentFile());
		// getAlignment takes the internal id of a reference alignment, and the result must link
		// back to the very raw alignment object loaded under the patient.
		ReferenceAlignment loadedReference = loaded.getAlignment(reference.getInternalID());
		assertSame(loadedAlignment, loadedReference.getRawAlignment());
		assertEquals("/elsewhere/chr1.fa", loadedReference.getReference());
		assertEquals(tmp.getRoot() + "/1/c.cov", loadedReference.getCoverage());
		assertEquals(Arrays.asList(5, 3, 2, 1, 7, 8), Arrays.asList(loadedReference.getMaxCoverage(), loadedReference.getAverageCoverage(),
				loadedReference.getMedianCoverage(), loadedReference.getCoverageMode(), loadedReference.getOnTargetReads(), loadedReference.getOffTargetReads()));
		assertEquals("R1 R2", loadedReference.getCoverageRoIRestrictions());
		assertEquals(2, loadedReference.getKnownVariants());
		assertEquals(Arrays.asList("ataxia"), loadedReference.getKnownPhenotypes());
		assertEquals("/elsewhere/calls.vcf", ann.getVariants().get(0).getVariantsFile());
		assertEquals(12, ann.getVariants().get(0).getVariantsCount());

		// removing is saved too
		patients.removePatient(first);
		// Reloading the same store replaces its patients with the file's current content, so one
		// patient remains, not three.
		loaded.loadConfig(file, null);
		assertEquals(1, loaded.getPatients().size());
		assertNull(loaded.getPatientById("P1"));
	}

	/**
	 * A reference file that is gone is taken from the project references, unless loading fast.
	 */
	@Test
	public void movedReferenceIsFoundInTheProjectReferences() throws Exception {
		// The FASTA exists in the temporary folder, while the patients file points at a missing
		// /moved path for the same species, version and chromosome.
		File fasta = tmp.newFile("chr1.fa");
		Files.write(fasta.toPath(), ">chr1\nACGTACGTAC\n".getBytes(StandardCharsets.UTF_8));
		File references = tmp.newFile("references.xml");
		Files.write(references.toPath(), ("<references><reference species=\"Human\" version=\"hg19\" chromosome=\"chr1\" file=\"" + fasta + "\"/></references>")
				.getBytes(StandardCharsets.UTF_8));
		File file = tmp.newFile("patients.xml");
		Files.write(file.toPath(), ("<patients><patient name=\"Ann\" internalId=\"1\"><raw name=\"r\" id=\"1\"><alignment name=\"a\" id=\"1\">"
				+ "<referenceAlignment name=\"chr1\" id=\"3\" species=\"Human\" version=\"hg19\" chromosome=\"chr1\" reference=\"/moved/chr1.fa\"/>"
				+ "</alignment></raw></patient></patients>").getBytes(StandardCharsets.UTF_8));
		ReferenceManagerXML manager = new ReferenceManagerXML(references.getPath());

		PatientsXML patients = new PatientsXML(false);
		patients.loadConfig(file.getPath(), manager);
		// Normal loading replaces the missing path with the absolute path of the matching project
		// reference.
		assertEquals(fasta.getAbsolutePath(), patients.getAlignment(3).getReference());

		patients = new PatientsXML(true);
		patients.loadConfig(file.getPath(), manager);
		// Fast loading keeps the stored path as it is.
		assertEquals("/moved/chr1.fa", patients.getAlignment(3).getReference());
	}

	/**
	 * A gene reference that starts at the chromosome start is no whole-chromosome reference: a
	 * moved alignment of another gene on that chromosome takes its own gene's file.
	 */
	@Test
	public void movedReferenceIsNotTakenFromAGeneAtTheChromosomeStart() throws Exception {
		File first = tmp.newFile("gene1.fa");
		Files.write(first.toPath(), ">GENE1\nACGTACGTAC\n".getBytes(StandardCharsets.UTF_8));
		File second = tmp.newFile("gene2.fa");
		Files.write(second.toPath(), ">GENE2\nACGTACGTAC\n".getBytes(StandardCharsets.UTF_8));
		File references = tmp.newFile("references.xml");
		// GENE1 starts at 0 on chr1 and GENE2 at 5000; a start of 0 must not make GENE1 count as a
		// reference for the whole chromosome.
		Files.write(references.toPath(), ("<references><reference species=\"Human\" version=\"hg19\" chromosome=\"chr1\" gene=\"GENE1\" start=\"0\" file=\"" + first + "\"/>"
				+ "<reference species=\"Human\" version=\"hg19\" chromosome=\"chr1\" gene=\"GENE2\" start=\"5000\" file=\"" + second + "\"/></references>")
				.getBytes(StandardCharsets.UTF_8));
		File file = tmp.newFile("patients.xml");
		Files.write(file.toPath(), ("<patients><patient name=\"Ann\" internalId=\"1\"><raw name=\"r\" id=\"1\"><alignment name=\"a\" id=\"1\">"
				+ "<referenceAlignment name=\"GENE2\" id=\"3\" species=\"Human\" version=\"hg19\" chromosome=\"chr1\" gene=\"GENE2\" reference=\"/moved/gene2.fa\"/>"
				+ "</alignment></raw></patient></patients>").getBytes(StandardCharsets.UTF_8));

		PatientsXML patients = new PatientsXML(false);
		patients.loadConfig(file.getPath(), new ReferenceManagerXML(references.getPath()));
		// The GENE2 alignment must take gene2.fa, not gene1.fa.
		assertEquals(second.getAbsolutePath(), patients.getAlignment(3).getReference());
	}

	/**
	 * A patients file that cannot be read is not overwritten by the next change.
	 */
	@Test
	public void unreadableFileIsNotOverwritten() throws Exception {
		File file = tmp.newFile("patients.xml");
		// An unclosed XML fragment that cannot be parsed.
		String stored = "<patients><patient name=\"Ann\" internalId=\"1\"><raw name=\"r\" id=\"1\">";
		Files.write(file.toPath(), stored.getBytes(StandardCharsets.UTF_8));

		PatientsXML patients = new PatientsXML(true);
		patients.loadConfig(file.getPath(), null);
		patients.addPatient("Bob");
		// Adding a patient must leave the bytes of the file unchanged.
		assertEquals(stored, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}
}
