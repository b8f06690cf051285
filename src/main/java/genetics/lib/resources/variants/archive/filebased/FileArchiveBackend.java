/*
 * Stores variant calls on disk, one binary part file per PART_SIZE-base window of each chromosome,
 * plus a text patients file mapping archived ids to project path and patient id. archiveVariants
 * reads the patients file, registers the patient if new and groups the variants by part. For each
 * part it then loads, merges, re-sorts and rewrites the file. getAllVariants and getVariant read
 * the patients first, so loadPart can turn stored ids back into ArchivedPatient objects.
 */
package genetics.lib.resources.variants.archive.filebased;

import genetics.apps.framework.data.internal.patients.Patient;
import genetics.apps.framework.data.internal.project.Project;
import genetics.lib.algos.genomicRegion.GenomicRegionStorage;
import genetics.lib.algos.genomicRegion.GenomicRegionStorageStrict;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.GenomeAssembly;
import genetics.lib.resources.variants.archive.ArchivedPatient;
import genetics.lib.resources.variants.archive.ArchivedVariant;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.Utils;
import genetics.lib.tools.exceptions.InvalidParameterException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileArchiveBackend {
	
	/**
	 * Written as the first byte of every part file; loadPart reads past it without checking it.
	 */
	private final byte VERSION = 0;
	
	private final static int PART_SIZE = 1000000;
	
	private final File archiveFolder;
	/**
	 * Maps each window to its part file; filled in the constructor for all chromosomes of the
	 * assembly, and only names are registered, so no file exists until savePart writes it.
	 */
	private final GenomicRegionStorage<File> partFiles = new GenomicRegionStorageStrict<File>();
	private final GenomeAssembly genome;
	
	private final File lockFile;
	private final File patientsFile;
	
	/**
	 * Orders by position, then reference, then variant, using String.compareTo for the alleles, so
	 * A>G sorts before C>A at the same position. savePart writes lists in this order, and the
	 * binary search in updatePart needs it.
	 */
	private static final Comparator<ArchivedVariant> VARIANT_SORTER = new Comparator<ArchivedVariant>() {

		@Override
		public int compare(ArchivedVariant o1, ArchivedVariant o2) {
			if(o1.getPosition() == o2.getPosition()) {
				if(o1.getReference().equals(o2.getReference())) {
					return o1.getVariant().compareTo(o2.getVariant());
				}
				return o1.getReference().compareTo(o2.getReference());
			}
			return o1.getPosition() - o2.getPosition();
		}
	};

	public FileArchiveBackend(File folder, GenomeAssembly genome) throws InvalidParameterException, IOException {
		archiveFolder = folder;
		this.genome = genome;
		
		assert(genome != null);
		assert(archiveFolder != null);
		
		if(archiveFolder.exists()) {
			if(!archiveFolder.isDirectory()) throw new InvalidParameterException("Archive folder can not be a file");
		} else {
			if(!archiveFolder.mkdirs()) throw new IOException("Could not create archive folder "+archiveFolder.getAbsolutePath());
		}
		
		for(Chromosome chromosome : genome.getChromosomes())
			initFiles(chromosome);
		
		// Both files sit in the archive folder and are named after species and assembly version,
		// so each assembly gets its own pair.
		lockFile = new File(archiveFolder.getAbsolutePath()+File.separatorChar+genome.getSpecies().getName()+"_"+genome.getVersionName()+"_lock");
		patientsFile = new File(archiveFolder.getAbsolutePath()+File.separatorChar+genome.getSpecies().getName()+"_"+genome.getVersionName()+"_patients");
	}
	
	private void initFiles(Chromosome chromosome) {
		// A chromosome of length 2,500,000 gets windows 0-1000000, 1000000-2000000 and
		// 2000000-3000000, the last one running past the chromosome end.
		for(int i = 0; i < chromosome.getLength(); i+= PART_SIZE) {
			int start = i;
			int stop = i + PART_SIZE;
			partFiles.addRegion(chromosome, start, stop, getPartFileName(chromosome, start, stop));
		}
	}
	
	private File getPartFileName(Chromosome chromosome, int start, int stop) {
		String name = chromosome.getSpecies().getName()+"_"+chromosome.getName()+"_"+chromosome.getVersionName()+"_"+start+"_"+stop;
		return new File(archiveFolder.getAbsolutePath()+File.separatorChar+name);
	}
	
	private synchronized void aquireLock() {
		//FIXME implement lock
	}
	
	private synchronized void releaseLock() {
		//FIXME implement lock
	}

	/**
	 * Rewrites the whole file: a header "0 <count>", then one tab-separated line per patient with
	 * id, project path, relative path and patient id, so paths may hold spaces.
	 */
	private void savePatients(List<ArchivedPatient> patients) throws IOException {
		BufferedWriter writer = new BufferedWriter(new FileWriter(patientsFile));
		// The leading 0 is a fixed token; getPatients reads only the second token, the count, and
		// then that many lines.
		writer.write(0+" "+patients.size() + "\n");
		for(ArchivedPatient patient : patients) {
			writer.write(patient.getArchivedId() + "\t"+patient.getProjectPath()+"\t"+patient.getRelativeProjectPath()+"\t"+patient.getPatientId()+"\n");
		}
		writer.close();
	}
	
	/**
	 * A missing patients file means no patients yet, and a null or empty header gives an empty
	 * list. Exactly as many lines are read as the header count states.
	 */
	public List<ArchivedPatient> getPatients() throws IOException {
		if(!patientsFile.exists()) return new ArrayList<ArchivedPatient>();
		BufferedReader reader = new BufferedReader(new FileReader(patientsFile));
		String header = reader.readLine();
		List<ArchivedPatient> patients = new ArrayList<ArchivedPatient>();
		if(header != null && !header.isEmpty()) {
			int patientsCount = Utils.parseInt(header.split(" ")[1], 0);
			for(int i = 0; i < patientsCount; i++) {
				String line = reader.readLine();
				// Files written before the fields were tab-separated use spaces.
				String[] parts = line.split(line.contains("\t") ? "\t" : " ");
				ArchivedPatient patient = new ArchivedPatient();
				patient.setArchivedId(Integer.parseInt(parts[0]));
				patient.setProjectPath(parts[1]);
				patient.setRelativeProjectPath(parts[2]);
				patient.setPatientId(parts[3]);
				patients.add(patient);
			}
		}
		reader.close();
		return patients;
	}
	
	public void archiveVariants(Project project, Patient patient,
			List<VariantGensearch> variants) throws IOException {
		aquireLock();
		List<ArchivedPatient> patients = getPatients();

		// The project location serves as both absolute and relative path, so a patient is matched
		// by location plus internal patient id.
		ArchivedPatient pat = getPatient(patients, project.getProjectLocation(), project.getProjectLocation(), patient.getPatientIdInternal());
		if(pat == null) {
			// A new patient gets one more than the highest id in use: ids 1 and 4 give 5, and an
			// empty archive gives 1.
			int maxID = 0;
			for(ArchivedPatient temp : patients)
				maxID = Math.max(maxID, temp.getArchivedId());
			maxID++;
			pat = new ArchivedPatient();
			pat.setArchivedId(maxID);
			pat.setProjectPath(project.getProjectLocation());
			pat.setRelativeProjectPath(project.getProjectLocation());
			pat.setPatientId(patient.getPatientIdInternal());
			
			patients.add(pat);
			// The patients file is rewritten before any part file, so ids written into parts can
			// be resolved by loadPart on later reads.
			savePatients(patients);	
		}
		
		Map<File, List<VariantGensearch>> parts = segmentVariants(variants);
		for(File file : parts.keySet()) {
			List<VariantGensearch> partVariants = parts.get(file);
			updatePart(file, patients, partVariants, pat);
		}
		releaseLock();
	}

	/**
	 * New alleles are gathered in addedVariants instead of being inserted at once, so
	 * existingVariants stays sorted for every binary search in the loop; they are appended and the
	 * list re-sorted only at the end.
	 */
	private void updatePart(File file, List<ArchivedPatient> patients, List<VariantGensearch> newVariants, ArchivedPatient patient) throws IOException {
		List<ArchivedVariant> existingVariants  = loadPart(file, patients);
		List<ArchivedVariant> addedVariants = new ArrayList<ArchivedVariant>();
		for(VariantGensearch variant : newVariants) {
			// Only position, reference and variant take part in VARIANT_SORTER, so this partial
			// object serves as the search key.
			ArchivedVariant tempVariant = new ArchivedVariant();
			tempVariant.setPosition(variant.getPosition());
			tempVariant.setReference(variant.getReference());
			tempVariant.setVariant(variant.getReality());
			int index = Collections.binarySearch(existingVariants, tempVariant, VARIANT_SORTER);
			ArchivedVariant archived = null;
			// An allele already stored gets the patient added to its list and its counts raised,
			// unless it already lists the patient.
			if(index >= 0) {
				archived = existingVariants.get(index);
				// ArchivedPatient does not override equals, so contains compares references. This
				// works because loadPart resolves ids to objects from the same patients list that
				// this patient was taken from or added to.
				if(archived.getPatients().contains(patient)) continue;
				archived.getPatients().add(patient);
			} else {
				tempVariant.setChromosome(variant.getChromosome());
				tempVariant.setPatients(Arrays.asList(patient));
				addedVariants.add(tempVariant);
				archived = tempVariant;
			}
			// An allele frequency of 0.75 or more counts as homozygous, so 0.8 raises the
			// homozygous count and 0.5 the heterozygous one.
			if(variant.getFrequency() >= 0.75) {
				archived.setHomzygous(archived.getHomzygous()+1);
			} else {
				archived.setHeterozygous(archived.getHeterozygous()+1);
			}
		}
		if(addedVariants.size() > 0) {
			existingVariants.addAll(addedVariants);
			Collections.sort(existingVariants, VARIANT_SORTER);
		}
		// segmentVariants routes each variant by its chromosome window, so all variants in one
		// part share a chromosome and the first one supplies the id for the header.
		savePart(file, existingVariants, existingVariants.get(0).getChromosome());
	}

	private Map<File, List<VariantGensearch>> segmentVariants(
			List<VariantGensearch> variants) {
		Map<File, List<VariantGensearch>> parts = new HashMap<File, List<VariantGensearch>>();
		for(VariantGensearch variant : variants) {
			// Only a position covered by exactly one window is archived; any other result is
			// skipped with a warning.
			List<File> files = partFiles.getRegions(variant.getChromosome(), variant.getPosition());
			if(files.size() == 1) {
				File file = files.get(0);
				if(!parts.containsKey(file)) parts.put(file, new ArrayList<VariantGensearch>());
				parts.get(file).add(variant);
			} else {
				Utils.warning("Multiple files for position "+variant.getChromosome()+", "+variant.getPosition()+" in archive");
			}
		}
		return parts;
	}
	
	/**
	 * Big-endian layout via DataOutputStream: version byte, variant count and chromosome id. Then
	 * comes each variant: position, reference and variant as a short length plus ASCII bytes,
	 * heterozygous and homozygous counts, patient count and patient ids. The whole file is
	 * replaced on each write.
	 */
	private void savePart(File file, List<ArchivedVariant> variants, Chromosome chromosome) throws IOException {
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
		out.writeByte(VERSION);
		out.writeInt(variants.size());
		out.writeInt(chromosome.getId());
		for(ArchivedVariant variant : variants) {
			out.writeInt(variant.getPosition());
			out.writeShort(variant.getReference().length());
			out.write(Utils.stringToBytesASCII(variant.getReference()));
			out.writeShort(variant.getVariant().length());
			out.write(Utils.stringToBytesASCII(variant.getVariant()));
			out.writeInt(variant.getHeterozygous());
			out.writeInt(variant.getHomzygous());
			out.writeInt(variant.getPatients().size());
			for(ArchivedPatient patient : variant.getPatients()) {
				out.writeInt(patient.getArchivedId());
			}			
		}
		out.close();
	}
		
	private List<ArchivedVariant> loadPart(File file, List<ArchivedPatient> patients) throws IOException {
		// A part never written, or an empty one, reads as no variants, so updatePart can treat it
		// like any other part.
		if(!file.exists() || file.length() == 0) return new ArrayList<ArchivedVariant>();
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
		// format version byte
		in.readByte();
		int variantCount = in.readInt();
		int chromsomeID = in.readInt();
		List<ArchivedVariant> variants = new ArrayList<ArchivedVariant>(variantCount);
		// The chromosome is looked up by the stored id in the backend's assembly version and
		// shared by every variant in the part.
		Chromosome chromosome = genome.getSpecies().getChromosome(chromsomeID, genome.getVersion());
		for(int i = 0; i < variantCount; i++) {
			ArchivedVariant variant = new ArchivedVariant();
			variant.setChromosome(chromosome);
			variant.setPosition(in.readInt());
			variant.setReference(readString(in));
			variant.setVariant(readString(in));
			variant.setHeterozygous(in.readInt());
			variant.setHomzygous(in.readInt());
			int patientCount = in.readInt();
			List<ArchivedPatient> variantPatients = new ArrayList<ArchivedPatient>();
			for(int loop = 0; loop < patientCount; loop++)
				variantPatients.add(getPatient(patients, in.readInt()));
			variant.setPatients(variantPatients);
			variants.add(variant);
		}
		in.close();
		return variants;
	}

	/**
	 * Matches on absolute project path and patient id first, and only if none matches tries the
	 * relative path; null means the patient is not archived.
	 */
	private ArchivedPatient getPatient(List<ArchivedPatient> patients,
			String absoluteProject, String relativeProject, String patientID) {
		for(ArchivedPatient patient : patients) {
			if(patient.getProjectPath().equals(absoluteProject)) {
				if(patient.getPatientId().equals(patientID)) return patient;
			}
		}
		for(ArchivedPatient patient : patients) {
			if(patient.getRelativeProjectPath().equals(relativeProject)) {
				if(patient.getPatientId().equals(patientID)) return patient;
			}
		}
		return null;
	}

	private ArchivedPatient getPatient(List<ArchivedPatient> patients, int id) {
		for(ArchivedPatient patient : patients) {
			if(patient.getArchivedId() == id) return patient;
		}
		return null;
	}

	/**
	 * The length comes first as a signed short, then that many bytes, decoded with the platform's
	 * default charset.
	 */
	private String readString(DataInputStream in) throws IOException {
		int length = in.readShort();
		byte[] chars = new byte[length];
		in.read(chars, 0, length);
		return new String(chars);
	}

	public List<ArchivedVariant> getAllVariants() throws IOException {
		List<ArchivedVariant> all = new ArrayList<ArchivedVariant>();
		List<ArchivedPatient> patients = getPatients();
		for(File part : partFiles.getAllRegions()) {
			List<ArchivedVariant> variants = loadPart(part, patients);
			all.addAll(variants);
		}
		return all;
	}

	/**
	 * Scans each part covering the position in full and returns the first allele matching
	 * position, reference and variant, or null.
	 */
	public ArchivedVariant getVariant(Chromosome chromosome, int position,
			String reference, String variant) throws IOException {
		List<File> parts = partFiles.getRegions(chromosome, position);
		List<ArchivedPatient> patients = getPatients();
		for(File part : parts) {
			List<ArchivedVariant> variants = loadPart(part, patients);
			for(ArchivedVariant var : variants) {
				if(var.getPosition() == position && var.getReference().equals(reference) && var.getVariant().equals(variant)) 
					return var;
			}
		}
		return null;
	}
	
}
