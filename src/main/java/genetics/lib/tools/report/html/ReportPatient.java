package genetics.lib.tools.report.html;

import genetics.apps.framework.data.internal.patients.Patient;
import genetics.lib.tools.enums.ValidationState;

/**Representation of a patient in the HTMLReport
 * 
 *
 */
public class ReportPatient {

	/**
	 * All fields have non-null defaults (empty strings, Unknown gender, Neutral state), so an
	 * empty ReportPatient can be rendered without null checks.
	 */
	private String id="";
	private Patient.Gender gender=Patient.Gender.Unknown;
	private String name="";
	private String internalName="";
	private String phenotype="";
	
	/**
	 * -1 means the validation time is unknown.
	 */
	private long validationTime=-1;
	private String validationName="";
	private ValidationState validation=ValidationState.Neutral;
	
	/**Creates an empty patient.
	 * 
	 */
	public ReportPatient() {
		//nothing needed
	}
	
	/**Creates a patient object from a patient, collecting basic information.
	 * 
	 * @param patient
	 */
	public ReportPatient(Patient patient) {
		// Values are read once here; later changes to the Patient are not picked up.
		this.id=patient.getPatientId();
		this.gender=patient.getGender();
		// The display name is "Last First" joined by one space; an empty part leaves a leading or
		// trailing space.
		this.name=patient.getLastName()+" "+patient.getFirstName();
		this.internalName=patient.getName();
		this.phenotype=patient.getPhenotype();
		this.validation=patient.getValidationState();
		this.validationTime=patient.getValidationDate();
		this.validationName=patient.getValidationName();
	}
	
	/**
	 * @return the validationTime
	 */
	public long getValidationTime() {
		return validationTime;
	}

	/**
	 * @return the validationName
	 */
	public String getValidationName() {
		return validationName;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the gender
	 */
	public Patient.Gender getGender() {
		return gender;
	}

	/**
	 * @param gender the gender to set
	 */
	public void setGender(Patient.Gender gender) {
		this.gender = gender;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the internalName
	 */
	public String getInternalName() {
		return internalName;
	}

	/**
	 * @param internalName the internalName to set
	 */
	public void setInternalName(String internalName) {
		this.internalName = internalName;
	}

	/**
	 * @return the phenotype
	 */
	public String getPhenotype() {
		return phenotype;
	}

	/**
	 * @param phenotype the phenotype to set
	 */
	public void setPhenotype(String phenotype) {
		this.phenotype = phenotype;
	}

	/**Sets the validation state of the patient.
	 * 
	 * @param validation
	 * @param time validation time, -1 = Unknown
	 * @param name
	 */
	public void setValidation(ValidationState validation,long time,String name) {
		// State, time and name are set only together, so they always describe the same validation.
		this.validation=validation;
		this.validationName=name;
		this.validationTime=time;
	}
	
	/**
	 * @return the validation
	 */
	public ValidationState getValidationState() {
		return validation;
	}

	

}
