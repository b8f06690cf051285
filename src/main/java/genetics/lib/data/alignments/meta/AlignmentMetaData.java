package genetics.lib.data.alignments.meta;

import genetics.apps.framework.data.internal.patients.Patient;
import genetics.lib.data.DataSource;
import genetics.lib.data.sequences.SequencingType;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.tools.enums.ValidationState;

import java.util.List;

/**
 * Generic interface for meta data
 * 
 */
public interface AlignmentMetaData extends DataSource {

	// -- ALIGNMENT -- //

	/**
	 * Get species name
	 * 
	 * @return
	 */
	public String getSpeciesName();

	/**
	 * Set species name
	 * 
	 * @param name
	 */
	public void setSpeciesName(String name);

	/**
	 * Get chromosome name
	 * 
	 * @return
	 */
	public String getChromosomeName();

	/**
	 * Set chromosome name
	 * 
	 * @param chromosome
	 */
	public void setChromosomeName(String chromosome);

	/**
	 * Parse chromosome object
	 * 
	 * @return
	 */
	public Chromosome getChromosome();

	/**
	 * Get offset
	 * 
	 * @return
	 */
	public int getOffset();

	/**
	 * Pairs with getOffset.
	 */
	public void setOffset(int offset);

	/**
	 * Reference version
	 * 
	 * @return
	 */
	public String getReferenceVersion();

	public void setReferenceVersion(String version);

	/**
	 * Get name and version of gene source used
	 * 
	 * @return
	 */
	public String getGeneSource();

	public void setGeneSource(String geneSource);

	/**
	 * Get gene name
	 * 
	 * @return
	 */
	public String getGene();

	/**
	 * Get transcript IDs
	 * 
	 * @return
	 */
	public List<String> getTranscriptIds();

	/**
	 * Get alignemnt ID
	 * 
	 * @return
	 */
	public String getAlignmentId();

	/**
	 * Pairs with getAlignmentId, despite the spelling of this setter's name.
	 */
	public void setAlingmentId(String id);

	/**
	 * Get project file
	 * 
	 * @return
	 */
	public String getProjectFile();

	/**
	 * Pairs with getProjectFile, not with getProjectName; setProjectName is a separate value.
	 */
	public void setProject(String file);

	/**
	 * Get project type
	 * 
	 * @return
	 */
	public String getProjectType();

	public void setProjectType(String type);

	// -- META INFO -- //

	/**
	 * Get start position
	 * 
	 * @return
	 */
	public int getStartPosition();

	/**
	 * Read back what setInternalPatientId stores.
	 */
	public String getInteralId();

	/**
	 * Pairs with getInteralId.
	 */
	public void setInternalPatientId(String id);

	/**
	 * Get patient ID
	 * 
	 * @return
	 */
	public String getSubjectId();

	/**
	 * Pairs with getSubjectId.
	 */
	public void setPatientId(String id);

	/**
	 * Get patient gender
	 * 
	 * @return
	 */
	public Patient.Gender getSubjectGender();

	/**
	 * Pairs with getSubjectGender.
	 */
	public void setPatientGender(Patient.Gender gender);

	/**
	 * Patient name
	 * 
	 * @return
	 */
	public String getSubjectName();

	/**
	 * Pairs with getSubjectName.
	 */
	public void setPatientRealName(String name);

	/**
	 * Read back what setPatientProjectName stores, not the value of setPatientRealName.
	 */
	public String getSubjectInternalName();

	/**
	 * Pairs with getSubjectInternalName.
	 */
	public void setPatientProjectName(String name);

	/**
	 * Get e-mail of uploader
	 * 
	 * @return
	 */
	public String getSubmitterEmail();

	public void setSubmitterEmail(String email);

	/**
	 * Get name of uploader
	 * 
	 * @return
	 */
	public String getSubmitterName();

	public void setSubmitterName(String name);

	public String getSubmitterInstitute();

	public void setSubmitterInstitute(String name);

	public String getPatientPhenotype();

	public void setPatientPhenotype(String phenotype);

	public String getPatientComment();

	public void setPatientComment(String comment);

	public String getProjectName();

	public void setProjectName(String name);

	// -- ALIGNER -- //

	/**
	 * Name of aligner software
	 * 
	 * @return
	 */
	public String getAlignerName();

	public void setAlignerName(String name);

	/**
	 * Additional options given to aligner software
	 * 
	 * @return
	 */
	public String getAlignerOptions();

	public void setAlignerOptions(String options);

	// -- SCANNER -- //

	/**
	 * Name of variant scanner software
	 * 
	 * @return
	 */
	public String getVariantScannerName();

	public void setVariantScannerName(String name);

	/**
	 * Additional options given to variant scanner software
	 * 
	 * @return
	 */
	public String getVariantScannerOptions();

	public void setVariantScannerOptions(String options);

	/**
	 * RoIs restricted
	 * 
	 * @return
	 */
	public String getVariantRoIRestrictions();

	public void setVariantRoIRestrictions(String roiRestriction);

	public void setScannedReferences(String scannedReferences);

	public String getScannedReferences();

	public void setDatatype(SequencingType type);

	public SequencingType getDatatype();

	public ValidationState getValidation();

	/**
	 * Set only together with the state and name, through setValidation.
	 */
	public long getValidationTime();

	public String getValidationName();

	/**
	 * State, time and name are replaced together; there is no setter for just one of them.
	 */
	public void setValidation(ValidationState validation, long time, String name);

	// -- ADDITIONAL STATS
	public void setVariantsInfo(int total, int unfiltered);

	/**
	 * Both counts are set together, through setVariantsInfo.
	 */
	public int getTotalVariants();

	public int getUnfilteredVariants();
}
