/*
 * Abstract store of patients held as a Swing tree under getRoot. Subclasses supply loading,
 * lookup, removal and reordering. createPatients always builds the XML-backed implementation.
 * PatientDataChangeListeners registered here receive reloaded() from fireDataChanged. close walks
 * the tree and drops the per-node listeners, and getProjectGenome checks that all alignments agree
 * on one genome assembly.
 */
package genetics.apps.framework.data.internal.patients;

import genetics.apps.framework.data.internal.interfaces.PatientDataChangeListener;
import genetics.apps.framework.data.internal.patients.ngs.PatientRawData;
import genetics.apps.framework.data.internal.patients.ngs.ReferenceAlignment;
import genetics.apps.framework.data.internal.references.ReferenceManagerXML;
import genetics.lib.resources.genome.Chromosome;
import genetics.lib.resources.genome.GenomeAssembly;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public abstract class Patients {
	
	protected final List<PatientDataChangeListener> listeners = new ArrayList<>();
	
	protected synchronized void fireDataChanged(){
		for (PatientDataChangeListener listener: listeners){
			listener.reloaded();
		}
	}
	
	
	public static Patients createPatients(boolean fastLoading) {
		return new PatientsXML(fastLoading);
	}

	public void addChangeListener(PatientDataChangeListener listener){
		listeners.add(listener);
	}
	
	
	public abstract DefaultMutableTreeNode getRoot();
	public abstract void loadConfig(String path, ReferenceManagerXML references);
	public abstract void setDatafolder(String folder);
	public abstract Patient addPatient(final String name);
	public abstract Patient getPatientByInternalId(String patientId);
	public abstract Patient getPatientById(String patientId);
	public abstract void removePatient(Patient patient);
	public abstract ReferenceAlignment getAlignment(int internalId);
	public abstract Patient getPatient(String name);
	public abstract List<Patient> getPatients();
	public abstract void switchPatients(int firstIndex, int secondIndex);
	
	
	/**
	 * Clears only the listeners on tree nodes. The PatientDataChangeListener list of this store is
	 * left as it is.
	 */
	public synchronized void close(){
		DefaultMutableTreeNode root =  this.getRoot();
		clearListeners(root);
	}
	
	/**
	 * Descends through every node, including the root, and clears the listeners of each
	 * FrameWorkBaseElement it finds.
	 */
	private void clearListeners(TreeNode node){
		if (node!=null){
			if (node instanceof FrameWorkBaseElement){
				FrameWorkBaseElement element = (FrameWorkBaseElement) node;
				element.clearChangeListeners();
			}
			for (int i=0; i<node.getChildCount(); i++){
				clearListeners(node.getChildAt(i));
			}
		}
	}


	/**
	 * Walks each alignment of each read of each patient, skipping alignments with no reference
	 * chromosome. The first assembly found becomes the expected one, and any later different
	 * assembly returns null at once. Two reads on the same assembly return it, while no alignments
	 * at all returns null.
	 */
	public GenomeAssembly getProjectGenome() {
		GenomeAssembly revision = null;
		for (Patient p: this.getPatients()){
			for (PatientRawData read: p.getReads()){
				for (ReferenceAlignment alignments: read.getAlignments()){
					Chromosome ch = alignments.getReferenceChromosome();
					if (ch != null){
						if (revision == null){
							revision = ch.getGenomeAssembly();
						}else{
							if (!revision.equals(ch.getGenomeAssembly())){
								return null;
							}
						}
					}
				}
			}
		}
		return revision;
	}
	
	
}
