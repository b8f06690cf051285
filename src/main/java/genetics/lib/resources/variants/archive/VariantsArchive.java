/*
 * Gives callers access to an archive of variant calls kept in a folder for one genome assembly,
 * passing each request on to a FileArchiveBackend. The constructor creates the folder if needed
 * and fails when the path is a regular file. Archiving groups a patient's variants into per-region
 * part files. Queries read back the patient list, every variant, or one allele.
 */
package genetics.lib.resources.variants.archive;

import genetics.apps.framework.data.internal.patients.Patient;
import genetics.apps.framework.data.internal.project.Project;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.GenomeAssembly;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.species.Human;
import genetics.lib.resources.variants.archive.filebased.FileArchiveBackend;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.exceptions.InvalidParameterException;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class VariantsArchive {

	private final FileArchiveBackend backend;

	public VariantsArchive(File folder, GenomeAssembly genome) throws InvalidParameterException, IOException {
		backend = new FileArchiveBackend(folder, genome);
	}
	
	public void archiveVariants(Project project, Patient patient, List<VariantGensearch> variants) throws IOException {
		backend.archiveVariants(project, patient, variants);
	}
	
	public void unarchiveVariants(Project project, Patient patient, List<VariantGensearch> variants) {
	}
	
	public List<ArchivedVariant> getAllVariants() throws IOException {
		return backend.getAllVariants();
	}
	
	public List<ArchivedPatient> getPatients() throws IOException {
		return backend.getPatients();
	}
	
	/**
	 * Returns null when no stored allele at that position matches both the reference and variant
	 * strings exactly.
	 */
	public ArchivedVariant getVariant(Chromosome chromosome, int position, String reference, String variant) throws IOException {
		return backend.getVariant(chromosome, position, reference, variant);
	}
	
	/**
	 * Small command-line check: lists archived patients for the human HG19 assembly, then looks up
	 * one allele on chromosome Y and prints its heterozygous and homozygous counts or a not-found
	 * message.
	 */
	public static void main(String[] args) throws InvalidParameterException, IOException {
		int version = Human.Version.HG19.id;
		GenomeAssembly genome = new GenomeAssembly(Species.getSpecies("Human"), version);
		VariantsArchive archive = new VariantsArchive(new File("/home/archiver/Data/archive/"), genome);
		for(ArchivedPatient patient : archive.getPatients()) {
			System.out.println(patient.getArchivedId()+" "+patient.getPatientId()+" "+patient.getProjectPath()+" "+patient.getRelativeProjectPath());
		}
		Chromosome chromosome = genome.getSpecies().getChromosome("Y", version);
		ArchivedVariant archivedVariant = archive.getVariant(chromosome, 14851436, "T", "A");
		if(archivedVariant == null) {
			System.out.println("Variant not found in archive");
		} else {
			System.out.println("Het "+archivedVariant.getHeterozygous()+" Hom "+archivedVariant.getHomzygous());
		}
	}
	
}
