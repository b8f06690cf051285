/*
 * Base class for nodes in the patient data tree. Each node carries a name, a blocked flag and a
 * validation state with user and timestamp. Each setter here ends by notifying every registered
 * PatientDataChangedListener through informListeners. The state code is 0 for a change, 1 for a
 * delete and 2 for an insert. Listeners sit in a synchronized set, can be copied onto child nodes
 * with inheritListeners, and can be muted with setInformListeners. Subclasses supply the files to
 * delete, a type code, an icon and the owning patient.
 */
package genetics.apps.framework.data.internal.patients;

import genetics.apps.framework.data.internal.interfaces.PatientDataChangedListener;
import genetics.lib.tools.enums.ValidationState;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public abstract class FrameWorkBaseElement extends DefaultMutableTreeNode {

	private String name = "";
	private boolean blocked;
	
	/**
	 * Defaults are Neutral, an empty name and date -1, the same values validate restores for
	 * Neutral.
	 */
	private ValidationState validated = ValidationState.Neutral;
	private String validatedName = "";
	private long validateDate = -1;

	/**
	 * When false, informListeners dispatches nothing, including the events from setters.
	 */
	private boolean informListeners = true;
	
	
	private Set<PatientDataChangedListener> listeners = Collections.synchronizedSet(new HashSet<PatientDataChangedListener>());
	
	public FrameWorkBaseElement(String name) {
		super();
		this.name = name;
	}

	
	public synchronized void addChangeListener(PatientDataChangedListener listener){
		listeners.add(listener);
	}
	
	public synchronized void removeChangeListener(PatientDataChangedListener listener){
		listeners.remove(listener);
	}
	
	public synchronized void clearChangeListeners(){
		listeners.clear();
	}
	
	/**
	 * A null child with index 0 signals a plain change. The loop runs while this element's lock is
	 * held.
	 */
	protected synchronized void informListeners(DefaultMutableTreeNode child, int index, int state){
		if (informListeners){
			for (PatientDataChangedListener listener : listeners) {
				listener.dataChanged(this, child,index, state);
			}
		}
	}
	
	/**
	 * suppress inform listeners if false
	 * @param fire
	 * 
	 */
	public void setInformListeners(boolean fire){
		this.informListeners = fire;
	}
	
	public void forceSave(){
		this.informListeners(null, 0, 0);
	}
	
	protected void informChange(){
		this.informListeners(null, 0, 0);
	}
	
	protected void informDelete(DefaultMutableTreeNode removedNode, int index ){
		this.informListeners(removedNode, index, 1);
	}
	
	/**
	 * A full reload passes index -1. Otherwise the index of the last child is passed, so with 3
	 * children it is 2, which assumes the new node was appended.
	 */
	protected void informInsert(boolean fullReload ){
		if (fullReload){
			this.informListeners(null, -1, 2);
		}else{
			this.informListeners(null, this.getChildCount()-1, 2);
		}
		
	}

	public String toString(){
		return name;
	}

	public String getName() {
		return name;
	}

	public void setName(String n) {
		name = n;
		this.informChange();
	}
	
	

	public ValidationState getValidationState() {
		return validated;
	}

	public String getValidationName() {
		return validatedName;
	}

	public long getValidationDate() {
		return validateDate;
	}
	
	/**
	 * Any state other than Neutral records userName and the current time. Neutral clears them back
	 * to "" and -1.
	 */
	public void validate(ValidationState state, String userName){
		this.validated = state;
		if (this.validated  != ValidationState.Neutral){
			this.validatedName = userName;
			this.validateDate = System.currentTimeMillis();
		}else{
			this.validatedName = "";
			this.validateDate = -1;
		}
		this.informChange();
	}
	
	/**
	 * Unlike validate, this stores name and date exactly as given, with no reset for Neutral.
	 */
	public void setValidated(ValidationState valid, String name, long date){
		this.validated = valid;
		this.validatedName = name;
		this.validateDate = date;
		this.informChange();
	}

	/**
	 * Adds each of this element's listeners to entry without removing them here, so both nodes
	 * notify the same listeners.
	 */
	public synchronized void inheritListeners(FrameWorkBaseElement entry) {
		for (PatientDataChangedListener listener : listeners) {
			entry.addChangeListener(listener);
		}
	}

	/**
	 * The boolean from File.delete is ignored, so a file that cannot be deleted is skipped without
	 * notice.
	 */
	public void deleteContent() {
		for (String fileName : getContentToDeleteList()) {
			File file = new File(fileName);
			file.delete();
		}
	}
	
	public abstract int getType();
	
	abstract protected List<String> getContentToDeleteList();
	abstract public List<String> getContent();
	
	
	/**
	 * Returns a new ArrayList each time, so callers can change it without touching the subclass
	 * list.
	 */
	public List<String> getContentToDelete(){
		ArrayList<String> files = new ArrayList<>(); 
		files.addAll(getContentToDeleteList());
		return files;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
		informChange();
	}

	public boolean isBlocked() {
		return blocked;
	}

	
	public abstract Icon getIcon();
	
	public boolean isItalic(){
		return false;
	}	
	
	abstract public Patient getPatient();
}
