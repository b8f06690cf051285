/*
 * Archives the same A>G variant at position 1000 on chr1 for patients of one project into a
 * VariantsArchive in a temporary folder. It then reads back the archived patients and the
 * per-variant counts. The project is a minimal XML project file, and patient() and variants()
 * build fresh objects for each archiving call.
 */
package genetics.lib.resources.variants.archive;

import static org.junit.Assert.assertEquals;

import genetics.apps.framework.data.internal.patients.Patient;
import genetics.apps.framework.data.internal.project.XMLProject;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.GenomeAssembly;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.species.Human;
import genetics.lib.resources.variants.data.VariantGensearch;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VariantsArchiveTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Chromosome chr1 = new Chromosome(Species.getSpecies("Human"), 0, Human.Version.HG19.id);

	@Test
	public void eachPatientOfAnAlleleIsListedAndCountedOnce() throws Exception {
		// the project folder name holds a space
		File file = new File(tmp.newFolder("lab data"), "demo.ngs");
		// The project file holds only a name and a reference to a patients file, enough for
		// XMLProject to open.
		Files.write(file.toPath(), "<project><config><name>Demo</name></config><files><patients>patients.xml</patients></files></project>".getBytes(StandardCharsets.UTF_8));
		XMLProject project = new XMLProject(file.getPath(), "ann", false);
		VariantsArchive archive = new VariantsArchive(tmp.newFolder("archive"), new GenomeAssembly(Species.getSpecies("Human"), Human.Version.HG19.id));

		archive.archiveVariants(project, patient("P1"), variants());
		archive.archiveVariants(project, patient("P2"), variants());
		// the first patient is archived a second time
		archive.archiveVariants(project, patient("P1"), variants());

		List<ArchivedPatient> patients = archive.getPatients();
		// Re-archiving P1 adds no patient, and patients keep the order of first archiving, so P2
		// comes second.
		assertEquals(2, patients.size());
		// The stored project path must equal getProjectLocation, space in the folder name
		// included.
		assertEquals(project.getProjectLocation(), patients.get(1).getProjectPath());
		assertEquals("P2", patients.get(1).getPatientId());
		ArchivedVariant stored = archive.getVariant(chr1, 1000, "A", "G");
		// Frequency 0.5 counts as heterozygous, and the repeat for P1 does not raise the count
		// from 2 to 3.
		assertEquals(2, stored.getHeterozygous());
		assertEquals(patients.size(), stored.getPatients().size());
	}

	private static Patient patient(String id) {
		Patient patient = new Patient(id);
		// The internal id is set to the same value as the id.
		patient.setPatientIdInternal(id);
		return patient;
	}

	private List<VariantGensearch> variants() {
		VariantGensearch variant = new VariantGensearch(1000);
		variant.setReference("A");
		variant.setReality("G");
		variant.setChromosome(chr1);
		variant.setFrequency(0.5);
		return Arrays.asList(variant);
	}
}
