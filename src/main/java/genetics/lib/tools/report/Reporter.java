/*
 * Base class for variant report writers: it holds report metadata set through setters (author,
 * subject, phenotype, validation, reference genome) and helpers that turn a stored variant into
 * display strings. Subclasses collect variants through addEntry, drop them with clearEntries and
 * write the report in submit, reading the protected fields directly.
 */
package genetics.lib.tools.report;

import genetics.apps.framework.data.internal.patients.Patient;
import genetics.lib.data.variants.VariantStored;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.genome.species.Human;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.enums.ValidationState;
import genetics.lib.tools.variants.HGVSDNA;

public abstract class Reporter {

	protected String reference ="";
	protected String authorName ="";
	protected String authorEmail ="";
	protected String authorInstitute ="";
	
	protected String phenotype="";
	protected String comment="";
	
	protected Patient.Gender gender = Patient.Gender.Unknown;
	/**
	 * Unlike the string fields it has no default, so it stays null until setValidationState is
	 * called.
	 */
	protected ValidationState validation;
	
	protected String id ="";
	protected String name ="";
	protected String name2 ="";
	
	protected String projectName = "";
	
	protected String variantScannerOptions = "";
	

	/**
	 * Reference versions are always resolved against the human species; a referenceVersion of -1
	 * means no version id is stored.
	 */
	private final Species species = new Human();
	private int referenceVersion = -1;
	
	/**
	 * Uses the species' name for the stored version id; if the id is -1 (never set, or the lookup
	 * gave -1), the raw reference string, empty by default, is returned.
	 */
	protected String getReferenceName(){
		String ref = "";
		if(referenceVersion !=-1){
			ref = species.getVersionName(referenceVersion);
		}else{
			ref = reference;
		}
		return ref;
	}
	
	/**
	 * Falls back from the variant's single gene string to the name of its first listed gene, then
	 * to an empty string when it has neither.
	 */
	protected String getGeneName(VariantStored var){
		if(var.getGene() != null)
			return var.getGene();
		else{
			if(var.getGenesCount() <= 0){
				return "";
			}else{
				return var.getGene(0).getName();
			}
		}
	}
	
	/**
	 * The raw name is stored first, so getReferenceName still has it when the species lookup gives
	 * -1.
	 */
	public void setReferenceVersion(String name){
		this.reference = name;
		referenceVersion  = species.getVersionId(reference);
	}
	
	/**
	 * Unlike getReferenceName this never yields -1: an unresolved reference maps to the species'
	 * default version id.
	 */
	protected int getReferenceVersion(){
		if(referenceVersion == -1){
			return species.getDefaultVersion().getID();
		}else{
			return referenceVersion;
		}
	}
	
	protected Species getSpecies(){
		return species;
	}
	
	public void setAuthorName(String name){
		this.authorName = name;
	}
	
	public String getAuthorName(){
		return authorName;
	}
	
	public void setAuthorEmail(String email){
		this.authorEmail = email;
	}
	
	public String getAuthorEmail(){
		return authorEmail;
	}
	
	public void setDesease(String desease){
		this.phenotype = desease;
	}
	
	public String getDesease(){
		return phenotype;
	}
	
	public void setComment(String comment){
		this.comment = comment;
	}
	
	public String getComment(){
		return comment;
	}
	
	protected String getVariantName(VariantStored var){
		if(var.getGenomicHGVS() ==null)
			return HGVSDNA.getGenomicName(var);
		else
			return var.getGenomicHGVS();
	}
	
	/**
	 * A custom known name overrides everything; status 1 gives the variant ID, or Known when the
	 * ID is null or empty; status 2 gives Unknown; any other value gives a dash.
	 */
	public static String getKnownStatus(VariantStored var){
		if(var.getCustomKnownName()!=null)
			return var.getCustomKnownName();
		
		// 1 = known, 2 = unknown
		if(var.getKnownStatus() == 1){
			if(var.getID() != null && ! var.getID().isEmpty())
				return var.getID();
			else
				return "Known";
		}
		if(var.getKnownStatus() == 2)
			return "Unknown";
		else return "-";
	}
	
	protected String getZygosityName(VariantStored var){
		return var.getZygosity().name;
	}
	
	/**
	 * A dash is returned when the variant has no worst consequence.
	 */
	protected String getConsquenceName(VariantGensearch var){
		if(var.getWorstConsequence()!=null)
			return var.getWorstConsequence().getType().getName();
		else
			return "-";
	}
	
	public void setSubjectId(String id){
		this.id = id;
	}
	
	public String getSubjectId(){
		return id;
	}
	
	public void setSubjectName(String name){
		this.name = name;
	}
	
	public String getSubjectName(){
		return name;
	}
	
	public void setSubjectName2(String name){
		this.name2 = name;
	}
	
	public String getSubjectName2(){
		return name2;
	}
	
	public void setSubjectGender(Patient.Gender gender){
		this.gender = gender;
	}
	
	public Patient.Gender getSubjectGender(){
		return gender;
	}
	
	public void setValidationState(ValidationState validation){
		this.validation = validation;
	}
	
	public ValidationState getValidationState(){
		return validation;
	}
	
	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getAuthorInstitute() {
		return authorInstitute;
	}

	public void setAuthorInstitute(String authorInstitute) {
		this.authorInstitute = authorInstitute;
	}

	public String getVariantScannerOptions() {
		return variantScannerOptions;
	}

	public void setVariantScannerOptions(String variantScannerOptions) {
		this.variantScannerOptions = variantScannerOptions;
	}

	public abstract void submit();
	
	public abstract void addEntry(VariantStored entry);
	
	public abstract void clearEntries();
	
	
}
