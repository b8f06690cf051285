/*
 * Keeps alignment, patient, submitter, aligner, scanner and validation metadata in plain fields,
 * so each setter stores its argument and the matching getter returns it unchanged. A few members
 * return constants instead of stored state: isReady is always true, getGene is empty,
 * getStartPosition is -1, getTranscriptIds is an empty list and close does nothing. getChromosome
 * is the only method that derives a value, resolving the stored species, chromosome name and
 * reference version through Species. clone copies only part of the fields into a new instance.
 */
package genetics.lib.data.alignments.meta;

import genetics.apps.framework.data.internal.patients.Patient;
import genetics.lib.data.sequences.SequencingType;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.Species;
import genetics.lib.tools.enums.ValidationState;

import java.util.Collections;
import java.util.List;

/**
 * Fake meta data <br>
 * Always ready. Allows setting of values
 * 
 * 
 */
public class MetaDataFake implements AlignmentMetaData, Cloneable {
	// identification
	private String patientId, patientName, patientProjectName, internalId = "";
	/**
	 * On the line above, only internalId starts as an empty string; patientId, patientName and
	 * patientProjectName start as null.
	 */
	private Patient.Gender patientGender;
	/**
	 * Submitter details behind getSubmitterEmail, getSubmitterName and getSubmitterInstitute; all
	 * three start as null.
	 */
	private String authorEmail;
	private String authorName;
	private String authorInstitute;

	// location
	private String speciesName = "Unknown";
	private String chromosomeName = "";
	/**
	 * Reference version name, null until set; getChromosome turns it into a version id through the
	 * species.
	 */
	private String refVersion;

	// generation
	private String alignmentId;
	/**
	 * On this line only roiRestriction and scannedReferences start as empty strings; the aligner
	 * and scanner names and options start as null.
	 */
	private String alignerName, scannerName, alignerOptions, scannerOptions, roiRestriction = "",
			scannedReferences = "";

	/**
	 * project holds the value given to setProject and returned by getProjectFile, separate from
	 * projectName and projectType.
	 */
	private String projectName = "", projectType = "", project = "";

	private String geneSource = "";
	/**
	 * Stored and returned as is, defaulting to 0; nothing in this class applies it to positions.
	 */
	private int offset = 0;

	private String phenotype;

	private SequencingType datatype;

	/**
	 * Starts Neutral, with time -1 and an empty name, until setValidation replaces all three
	 * together.
	 */
	private ValidationState validation = ValidationState.Neutral;

	private long validationTime = -1;

	private String validationName = "", comment = "";

	/**
	 * Both stay -1 until setVariantsInfo stores them.
	 */
	private int totalVariants = -1, unfilteredVariants = -1;

	public String getSpeciesName() {
		return speciesName;
	}

	public String getChromosomeName() {
		return chromosomeName;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int off) {
		offset = off;
	}

	@Override
	public String getReferenceVersion() {
		return refVersion;
	}

	@Override
	public void setReferenceVersion(String version) {
		refVersion = version;
	}

	/**
	 * Always true, since every value is available as soon as it is set.
	 */
	public boolean isReady() {
		return true;
	}

	@Override
	public String getName() {
		return "Fake MetaData";
	}

	@Override
	public String getGene() {
		return "";
	}

	@Override
	public String getInteralId() {
		return internalId;
	}

	public String getSubjectId() {
		return patientId;
	}

	@Override
	public Patient.Gender getSubjectGender() {
		return patientGender;
	}

	public String getSubjectName() {
		return patientName;
	}

	@Override
	public String getSubmitterEmail() {
		return authorEmail;
	}

	@Override
	public String getSubmitterName() {
		return authorName;
	}

	@Override
	public String getSubmitterInstitute() {
		return authorInstitute;
	}

	@Override
	public String getAlignmentId() {
		return alignmentId;
	}

	@Override
	public int getStartPosition() {
		// Always -1, whatever offset or chromosome has been set; no start position is stored here.
		return -1;
	}

	@Override
	public void setPatientId(String id) {
		patientId = id;
	}

	@Override
	public void setPatientGender(Patient.Gender gender) {
		patientGender = gender;
	}

	@Override
	public void setPatientRealName(String name) {
		patientName = name;
	}

	@Override
	public void setSubmitterEmail(String email) {
		authorEmail = email;
	}

	@Override
	public void setSubmitterName(String name) {
		authorName = name;
	}

	@Override
	public void setSubmitterInstitute(String name) {
		authorInstitute = name;
	}

	@Override
	public String getProjectFile() {
		return project;
	}

	@Override
	public String getProjectType() {
		return projectType;
	}

	/**
	 * Nothing to release; all fields keep their values after close.
	 */
	@Override
	public void close() {

	}

	@Override
	public String getSubjectInternalName() {
		return patientProjectName;
	}

	@Override
	public void setPatientProjectName(String name) {
		patientProjectName = name;
	}

	@Override
	public String getProjectName() {
		return projectName;
	}

	@Override
	public void setProjectName(String name) {
		projectName = name;
	}

	@Override
	public void setSpeciesName(String name) {
		speciesName = name;
	}

	@Override
	public void setChromosomeName(String chromosome) {
		chromosomeName = chromosome;
	}

	@Override
	public void setAlingmentId(String id) {
		alignmentId = id;
	}

	@Override
	public void setProject(String file) {
		project = file;
	}

	@Override
	public void setProjectType(String type) {
		projectType = type;
	}

	@Override
	public void setInternalPatientId(String id) {
		internalId = id;
	}

	@Override
	public List<String> getTranscriptIds() {
		// Always empty, whatever gene source is set; Collections.emptyList is immutable, so
		// callers cannot add to it.
		return Collections.emptyList();
	}

	@Override
	public Chromosome getChromosome() {
		// The species comes from the stored name, which is "Unknown" until setSpeciesName is
		// called.
		Species species = Species.getSpecies(getSpeciesName());
		int chrId = species.getChromosomeId(getChromosomeName());
		// A chromosome name the species does not know (id -1) falls back to the species' first
		// chromosome, picked without looking at the reference version.
		if (chrId == -1)
			return species.getChromosome(0);
		// Only for a known chromosome is the reference version name converted to an id and passed
		// along with the chromosome id.
		int refVersion = species.getVersionId(getReferenceVersion());
		return species.getChromosome(chrId, refVersion);
	}

	@Override
	public MetaDataFake clone() {
		// Copies identification, location, project and phenotype fields into a fresh instance;
		// aligner and scanner settings, RoI restrictions, scanned references, gene source,
		// datatype, validation, patient comment and variant counts keep a new instance's defaults,
		// so the copy's validation is Neutral and its variant counts are -1.
		MetaDataFake meta = new MetaDataFake();

		meta.alignmentId = alignmentId;
		meta.authorEmail = authorEmail;
		meta.authorInstitute = authorInstitute;
		meta.authorName = authorName;
		meta.chromosomeName = chromosomeName;
		meta.internalId = internalId;
		meta.offset = offset;
		meta.patientGender = patientGender;
		meta.patientName = patientName;
		meta.patientProjectName = patientProjectName;
		meta.project = project;
		meta.projectName = projectName;
		meta.projectType = projectType;
		meta.refVersion = refVersion;
		meta.speciesName = speciesName;
		meta.phenotype = phenotype;

		return meta;
	}

	@Override
	public String getAlignerName() {
		return alignerName;
	}

	@Override
	public void setAlignerName(String name) {
		alignerName = name;
	}

	@Override
	public String getAlignerOptions() {
		return alignerOptions;
	}

	@Override
	public void setAlignerOptions(String options) {
		alignerOptions = options;
	}

	@Override
	public void setVariantScannerOptions(String options) {
		scannerOptions = options;
	}

	@Override
	public String getVariantScannerName() {
		return scannerName;
	}

	@Override
	public void setVariantScannerName(String name) {
		scannerName = name;
	}

	@Override
	public String getVariantScannerOptions() {
		return scannerOptions;
	}

	@Override
	public String getPatientPhenotype() {
		return phenotype;
	}

	@Override
	public void setPatientPhenotype(String phenotype) {
		this.phenotype = phenotype;
	}

	@Override
	public String getVariantRoIRestrictions() {
		return roiRestriction;
	}

	@Override
	public void setVariantRoIRestrictions(String roiRestriction) {
		this.roiRestriction = roiRestriction;
	}

	@Override
	public void setScannedReferences(String scannedReferences) {
		this.scannedReferences = scannedReferences;
	}

	@Override
	public String getScannedReferences() {
		return scannedReferences;
	}

	@Override
	public void setDatatype(SequencingType type) {
		datatype = type;
	}

	@Override
	public SequencingType getDatatype() {
		return datatype;
	}

	@Override
	public ValidationState getValidation() {
		return validation;
	}

	@Override
	public void setValidation(ValidationState validation, long time, String name) {
		// State, time and name are set together, so a caller changing only the state must pass the
		// other two again.
		this.validation = validation;
		validationTime = time;
		validationName = name;
	}

	@Override
	public String getPatientComment() {
		return comment;
	}

	@Override
	public void setPatientComment(String comment) {
		this.comment = comment;
	}

	@Override
	public String getGeneSource() {
		return geneSource;
	}

	@Override
	public void setGeneSource(String geneSource) {
		this.geneSource = geneSource;
	}

	@Override
	public long getValidationTime() {
		return validationTime;
	}

	@Override
	public String getValidationName() {
		return validationName;
	}

	@Override
	public void setVariantsInfo(int total, int unfiltered) {
		totalVariants = total;
		unfilteredVariants = unfiltered;
	}

	@Override
	public int getTotalVariants() {
		return totalVariants;
	}

	@Override
	public int getUnfilteredVariants() {
		return unfilteredVariants;
	}
}
