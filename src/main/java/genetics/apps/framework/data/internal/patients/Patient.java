/*
 * Patient node in the data tree. Its children are PatientRawData reads and VariantsInfoEntry
 * entries, each added with this patient's listeners copied onto it. Demographic setters fire a
 * change event. Reads without an id are numbered from the highest existing one. The on-disk data
 * folder is built from the base folder and the internal id. Per-type region-of-interest
 * restriction sets are stored as given and handed out as read-only views.
 */
package genetics.apps.framework.data.internal.patients;

import genetics.apps.framework.data.internal.patients.ngs.PatientRawData;
import genetics.apps.framework.data.internal.patients.ngs.VariantsInfoEntry;
import genetics.apps.framework.data.internal.roi.RegionGroupContainer;
import genetics.lib.gui.Icons;
import genetics.lib.tools.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import javax.swing.ImageIcon;

public class Patient extends FrameWorkBaseElement{
	
	public enum Gender{
		Male ("Male"),
		Female("Female"),
		Unknown("Unknown"),
		NA("Not applicable");
		
		public String name;

		Gender(String name) {
			this.name = name;
		}
		
		public String toString(){
			return name;
		}
		
		/**
		 * Only Male and Female have their own icons. Unknown and NA fall back to the generic
		 * patient icon.
		 */
		public ImageIcon getIcon(){
			ImageIcon icon = Icons.getPatientIcon();
			if (this.equals(Male)){
				icon = Icons.getMaleIcon();
			}else if (this.equals(Female)){
				icon = Icons.getFemaleIcon();
			}
			return icon;
		}
		
		/**
		 * Matching is against the display text, so "not applicable" gives NA but "NA" gives
		 * Unknown. Unmatched text also gives Unknown, and a null argument throws
		 * NullPointerException at trim.
		 */
		public static Gender fromString(String string){
			string = string.trim().toLowerCase();
			for (Gender g: Gender.values()){
				if (string.equalsIgnoreCase(g.name)){
					return g;
				}
			}
			return Gender.Unknown;
		}
	}
	
	private String patientId = "";
	private Gender gender = Gender.Unknown;
	private String firstName = "";
	private String lastName = "";
	private String phenotype = "";
	private String fatherId = "";
	private String motherId = "";
	private String baseFolder = "";
	private String notes = "";
	/**
	 * No default value, so this stays null until setPatientIdInternal is called. getDataFolder
	 * puts it into the path.
	 */
	private String patientIdInternal;

	/**
	 * A null set means none has been assigned for that type, and getRoIRestrictions returns null
	 * for it.
	 */
	private Set<String> roiRestrictionsVariants = null;
	private Set<String> roiRestrictionsCoverage = null;
	private Set<String> roiRestrictionsCNV = null;
	
	
	
	
	public Patient(String name) {
		super(name);
	}
	

	/**
	 * Always reports a non-leaf, even when the patient has no reads or variants yet.
	 */
	public boolean isLeaf() {
		return false;
	}



	/**
	 * An id of 0 or below is replaced by the highest existing read id plus one. Reads with ids 1
	 * and 4 give 5, and no reads gives 1. The insert event then reports the last child index,
	 * which matches the read just appended.
	 */
	public synchronized void addRead(PatientRawData read){
		if (read.getInternalID() <= 0){
			int maxId = 0;
			for (PatientRawData data: getReads()){
				maxId = Math.max(maxId, data.getInternalID());
			}
			read.setInternalID(maxId+1);
		}
		
		this.add(read);
		this.inheritListeners(read);
		this.informInsert(false);
		this.informChange();
	}
	

	public synchronized void addVariants(VariantsInfoEntry entry){
		
		this.add(entry);
		this.inheritListeners(entry);
		this.informInsert(false);
		this.informChange();
	}
	
	/**
	 * The index is taken before removal, because afterwards getIndex would return -1.
	 */
	public synchronized void removeRead(PatientRawData read){
		int index = this.getIndex(read);
		this.remove(read);
		this.informDelete(read,index);		
	}

	public String getPatientId() {
		return patientId;
	}


	public void setPatientId(String patientId) {
		this.patientId = patientId;
		this.informChange();
	}


	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender){
		this.gender = gender;
		this.informChange();
	}

	public String getPatientIdInternal() {
		return patientIdInternal;
	}

	/**
	 * A null or empty id triggers crateInteralId, which calls this setter again with a random
	 * number from 0 to 9999. Both the nested call and this one then fire a change.
	 */
	public void setPatientIdInternal(String patientIdInternal) {
		this.patientIdInternal = patientIdInternal;
		if (patientIdInternal == null || patientIdInternal.isEmpty()){
			this.crateInteralId();
		}
		this.informChange();
	}
	
	private void crateInteralId(){
		Random rand = new Random();
		this.setPatientIdInternal(rand.nextInt(10000) + "");
	}


	public String getFirstName() {
		return firstName;
	}


	public void setFirstName(String firstName) {
		this.firstName = firstName;
		this.informChange();
	}

	public void setNote(String note){
		this.notes = note;
		this.informChange();
	}

	public String getNote(){
		return notes;
	}
	
	public String getLastName() {
		return lastName;
	}


	public String getPhenotype() {
		return phenotype;
	}


	public void setPhenotype(String phenotype) {
		this.phenotype = phenotype;
		this.informChange();
	}


	/**
	 * A null stored value is returned as "", and getMotherId does the same.
	 */
	public String getFatherId() {
		if(fatherId == null){
			return "";
		}
		return fatherId;
	}


	public void setFatherId(String fatherId) {
		this.fatherId = fatherId;
		this.informChange();
	}


	public String getMotherId() {
		if (motherId == null){
			return "";
		}
		return motherId;
	}


	public void setMotherId(String motherId) {
		this.motherId = motherId;
		this.informChange();
	}


	public void setLastName(String lastName) {
		this.lastName = lastName;
		this.informChange();
	}


	/**
	 * The gender icon is turned grayscale when the patient has no children.
	 */
	public ImageIcon getIcon() {
		ImageIcon icon = gender.getIcon();
		if (this.getChildCount() == 0 ){
			icon = Icons.createGrayScaleVersion(icon);
		}
		return icon;
	}

	/**
	 * Gathers the files from each child. The patient adds none of its own.
	 */
	@Override
	protected List<String> getContentToDeleteList() {
		ArrayList<String> files = new ArrayList<>(); 
		for (int i=0; i< this.getChildCount(); i++){
			files.addAll(((FrameWorkBaseElement) this.getChildAt(i)).getContentToDelete());
		}
		return files;		
	}

	@Override
	public int getType() {
		return 0;
	}
	
	@Override
	public List<String> getContent(){
		return Collections.emptyList();
	}

	public List<PatientRawData> getReads() {
		List<PatientRawData> reads = new ArrayList<>();
		for (int i=0; i< this.getChildCount(); i++){
			if (this.getChildAt(i) instanceof PatientRawData){
				reads.add((PatientRawData) getChildAt(i));
			}
		}
		return reads;
	}
	
	public List<VariantsInfoEntry> getVariants() {
		List<VariantsInfoEntry> variants = new ArrayList<>();
		for (int i=0; i< this.getChildCount(); i++){
			if (this.getChildAt(i) instanceof VariantsInfoEntry){
				variants.add((VariantsInfoEntry) getChildAt(i));
			}
		}
		return variants;
	}


	@Override
	public String toString() {
		return getName();
	}

	@Override
	public Patient getPatient() {
		return this;
	}

	/**
	 * Unlike the other setters, this fires no change event.
	 */
	public void setDataBaseFolder(String folder) {
		this.baseFolder = folder;
	}
	
	/**
	 * A base of "/data" and internal id "42" give "/data/42/" with Unix separators.
	 */
	public String getDataFolder(){
		return baseFolder + File.separatorChar + this.patientIdInternal+ File.separatorChar;
	}


	/**
	 * A change fires only when the new set is a different object and not equal to the stored one.
	 * The given set is stored itself, not copied. Any applies the value to all three types, and
	 * each can fire its own change.
	 */
	public void setRoIRestrictions(RegionGroupContainer.RoIType type, Set<String> patientList) {
		switch (type) {
		case Variants:
			if (roiRestrictionsVariants != patientList) {
				if (roiRestrictionsVariants == null || !roiRestrictionsVariants.equals(patientList)) {
					roiRestrictionsVariants = patientList;
					this.informChange();
				}
			}
			break;
		case Coverage:
			if (roiRestrictionsCoverage != patientList) {
				if (roiRestrictionsCoverage == null || !roiRestrictionsCoverage.equals(patientList)) {
					roiRestrictionsCoverage = patientList;
					this.informChange();
				}
			}
			break;
		case CNV:
			if (roiRestrictionsCNV != patientList) {
				if (roiRestrictionsCNV == null || !roiRestrictionsCNV.equals(patientList)) {
					roiRestrictionsCNV = patientList;
					this.informChange();
				}
			}
			break;
		case Any:
			this.setRoIRestrictions(RegionGroupContainer.RoIType.Variants, patientList);
			this.setRoIRestrictions(RegionGroupContainer.RoIType.Coverage, patientList);
			this.setRoIRestrictions(RegionGroupContainer.RoIType.CNV, patientList);
			break;
		default:
			break;
		}
	}


	/**
	 * Any returns the union of the non-null sets, or null when all three are null. An unhandled
	 * type logs a warning and returns null.
	 */
	public Set<String> getRoIRestrictions(RegionGroupContainer.RoIType type) {
		switch (type) {
		case Variants:
			return unmodifableSet(roiRestrictionsVariants);
		case Coverage:
			return unmodifableSet(roiRestrictionsCoverage);
		case CNV:
			return unmodifableSet(roiRestrictionsCNV);
		case Any:
			if (roiRestrictionsVariants == null && roiRestrictionsCoverage == null && roiRestrictionsCNV == null){
				return null;
			}
			Set<String> combined = new HashSet<>(); 
			if (roiRestrictionsVariants != null){
				combined.addAll(roiRestrictionsVariants);
			}
			if (roiRestrictionsCoverage != null){
				combined.addAll(roiRestrictionsCoverage);
			}
			if (roiRestrictionsCNV != null){
				combined.addAll(roiRestrictionsCNV);
			}
			return unmodifableSet(combined);
		default:
			break;
		}
		Utils.warning("Unknown RoI type " + type);
		return null;
	}
	
	/**
	 * Keeps null as null. The view reflects later changes to the underlying set.
	 */
	private static Set<String> unmodifableSet(Set<String> set){
		if (set == null){
			return null;
		}else{
			return Collections.unmodifiableSet(set);
		}
	}
	
}
