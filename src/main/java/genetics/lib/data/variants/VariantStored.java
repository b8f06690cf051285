/*
 * Extends a genomic variant with the annotations kept in a known-variants store: gene, transcript
 * and HGVS names, phenotype, zygosity, type, provenance ids and display names, reporters,
 * validation state and Sanger file entries. Equality depends only on genomic HGVS and chromosome,
 * clone copies most fields through copyInformationInto, and VAR_COMP_POS_CHR orders variants by
 * position and then chromosome.
 */
package genetics.lib.data.variants;

import genetics.lib.data.genes.Transcript;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.enums.ValidationState;
import genetics.lib.tools.variants.HGVSDNA;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class VariantStored  extends VariantGensearch
{
	public static enum Zygosity {UNKNOWN(0, "Unknown", "Unk."), HOMOZYGOUS(1, "Homozygous", "Hom."), HETEROZYGOUS(2, "Heterozygous", "Het."), HEMIZYGOUS(3, "Hemizygous", "Hemi.");
		public int id;
		public String name;
		public String shortname;
		private Zygosity(int id, String name, String shortname)
		{
			this.id = id;
			this.name = name;
			this.shortname = shortname;
		}
		
		/**
		 * Ids outside 0 to 3, e.g. 7 or -1, map to UNKNOWN rather than failing.
		 */
		public static Zygosity getZygosityById(int id)
		{
			switch (id) {
			case 0: return UNKNOWN;
			case 1: return HOMOZYGOUS;
			case 2: return HETEROZYGOUS;
			case 3: return HEMIZYGOUS;
			}
			return UNKNOWN;
		}
	};

	public static Comparator<VariantStored> VAR_COMP_POS_CHR = new Comparator<VariantStored>() {
	    public int compare(VariantStored arg0, VariantStored arg1) {
	    	// Returns the position difference, e.g. 100 against 250 gives -150; only equal
	    	// positions fall back to chromosome order.
	    	if(arg0.getPosition() == arg1.getPosition())
	    		return arg0.getChromosome().compareTo(arg1.getChromosome());
	        return arg0.getPosition() - arg1.getPosition();
	    }
	};
	
	private String comment = "";
	private String disease = "";
	private String gene = "";
	private String transcript = "";
	private String refSeqTranscript = "";
	/**
	 * Null until set; getGenomicHGVS then computes the name from the variant instead.
	 */
	private String genomicHGVS = null;
	private String customKnown = "";
	private Zygosity zygosity = Zygosity.UNKNOWN;
	private VariantGensearch.MarkedType type;
	private String patientName = "";
	private String projectName = "";
	/**
	 * Kept free of duplicates by addReporterName, in the order names were first added.
	 */
	private final List<String> reporterName = new ArrayList<String>(1);
	/**
	 * -1 marks an unknown time; the exporter writes a date only for values above zero.
	 */
	private long saveTime = -1;
	private long validationDate = -1;
	private String validationName = "";
	private ValidationState validated = ValidationState.Neutral;

	private static class SangerEntry
	{
		private String file;
		private boolean reference;
		
	}
	private final List<SangerEntry> sangerFiles = new ArrayList<SangerEntry>(0);
	
	/**
	 * Starts at 1 for a new variant; clone carries the current value over.
	 */
	private int count = 1;
	
	
	public VariantStored(int loci) {
		super(loci);
	}
	
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getPhenotype() {
		return disease;
	}
	public void setPhenotype(String disease) {
		this.disease = disease;
	}
	public String getGene() {
		return gene;
	}
	public void setGene(String gene) {
		this.gene = gene;
	}
	public String getCustomKnownName() {
		return customKnown;
	}
	public void setCustomKnownName(String customKnown) {
		this.customKnown = customKnown;
	}
	public String getGenomicHGVS() 
	{
		// An empty string counts as unset too, so the computed name is returned in both cases.
		if(genomicHGVS == null || genomicHGVS.isEmpty())
			return HGVSDNA.getGenomicName(this);
		return genomicHGVS;
	}
	public void setGenomicHGVS(String genomic) {
		this.genomicHGVS = genomic;
	}
	public Zygosity getZygosity() {
		return zygosity;
	}
	public void setZygosity(Zygosity zygodity) {
		this.zygosity = zygodity;
	}
	public VariantGensearch.MarkedType getType() {
		return type;
	}
	public void setType(VariantGensearch.MarkedType type) {
		this.type = type;
	}
	public String getTranscript() {
		return transcript;
	}
	public void setTranscript(Transcript transcript) 
	{
		if(transcript == null)
		{
			this.transcript = "";
			this.refSeqTranscript = "";
		}
		else
		{
			// Strips the gene name and a dash, e.g. transcript G-201 of gene G becomes 201;
			// replace removes every occurrence, not only a leading one.
			this.transcript = transcript.getName().replace(transcript.getGene().getName()+"-", "");
			// With zero or several RefSeq ids the previous RefSeq value is left unchanged.
			if(transcript.getRefSeqIDs().size()==1)
				this.refSeqTranscript = transcript.getRefSeqIDs().get(0);
		}
	}
	
	public void setTranscript(String transcript) {
		this.transcript = transcript;
	}
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public String getPatientName() {
		return patientName;
	}
	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}
	public long getSaveTime() {
		return saveTime;
	}
	public void setSaveTime(long saveTime) {
		this.saveTime = saveTime;
	}
	public void setValidated(ValidationState validated, long time, String name) {
		this.validated = validated;
		validationDate = time;
		validationName = name;
	}
	public ValidationState getValidationState() {
		return validated; 
	}
	public long getValidationTime()  {
		return validationDate;
	}
	public String getValidationName()  {
		return validationName;
	}
	
	/**
	 * Returns a new list of the file names only; the reference flag of each entry is not exposed.
	 */
	public List<String> getSangerFiles()
	{
		List<String> files = new ArrayList<String>(); 
		for(SangerEntry entry : sangerFiles)
			files.add(entry.file);
		return files;
	}
	public void addSangerFile(String file, boolean reference)
	{
		if(file == null || file.isEmpty())
			return; // Ignore empty file names
		
		SangerEntry entry = new SangerEntry();
		entry.file = file;
		entry.reference = reference;
		sangerFiles.add(entry);
	}
	public void removeSangerFile(int index) {
		sangerFiles.remove(index);
	}
	public void clearSangerFiles() { sangerFiles.clear(); }

	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Returns the live list, so changes made by callers bypass the duplicate check in
	 * addReporterName.
	 */
	public List<String> getReportersName() {
		return reporterName;
	}
	public void addReporterName(String reporterName) 
	{
		for(String name : this.reporterName)
		{
			// Exact, case-sensitive match; a name already present leaves the list unchanged.
			if(name.equals(reporterName))
				return;
		}
		this.reporterName.add(reporterName);
	}
	
	private String project;
	private String patientID;
	public String getProject() { return project; }
	public void setProject(String project) { this.project = project; }
	public String getPatientID() { return patientID; }
	public void setPatientID(String patientID) { this.patientID = patientID; }

	private String alignmentID;
	public String getAlignmentID() { return alignmentID; }
	public void setAlignmentID(String alignmentID) { this.alignmentID = alignmentID; }
	public String getRefSeqTranscript() {return refSeqTranscript;}
	public void setRefSeqTranscript(String refSeqTranscript) {this.refSeqTranscript = refSeqTranscript;}

	public VariantStored clone()
	{
		// The new instance is built at this variant's position and then filled field by field.
		VariantStored var = new VariantStored(getPosition());
		copyInformationInto(var);
		return var;
	}

	protected void copyInformationInto(VariantStored var)
	{
		super.copyInformationInto(var);
		// Sanger files and reporter names are not copied
		
		var.setComment(comment);
		// Zygosity, the custom known name and the validation state, time and name are not copied
		// either and keep their defaults in the copy.
		var.setPhenotype(getPhenotype());
		var.setGene(getGene());
		var.setTranscript(getTranscript());
		// Goes through the getter, so the copy of a variant with no stored genomic name stores the
		// computed one.
		var.setGenomicHGVS(getGenomicHGVS());
		var.setCodingHGVS(getCodingHGVS());
		var.setProteinHGVS(getProteinHGVS());
		var.setPatientName(getPatientName());
		var.setProjectName(getProjectName());
		var.setSaveTime(getSaveTime());
		var.setCount(getCount());
		var.setProject(getProject());
		var.setPatientID(getPatientID());
		var.setAlignmentID(getAlignmentID());
		var.setRefSeqTranscript(getRefSeqTranscript());
		var.setType(getType());
	}
	

	public boolean equals(Object obj) 
	{ 
		if(obj == null)
			return false;
		if(!(obj instanceof VariantStored))
			return false;
		
		VariantStored other = (VariantStored) obj;
		// Uses getGenomicHGVS, so a stored name and a computed one compare equal when their text
		// matches; other superclass fields count only through that text.
		if(!getGenomicHGVS().equals(other.getGenomicHGVS()))
			return false;
		
		return other.getChromosome().equals(getChromosome());
	}
	
	public int hashCode() { return super.hashCode(); }
	
	public String toString()
	{
		// Reads the field directly, unlike getGenomicHGVS, so an unset genomic name is printed as
		// null.
		return getChromosomeName()+":"+genomicHGVS;
	}
}
