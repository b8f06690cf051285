package genetics.apps.framework.data.internal.interfaces;

import genetics.apps.framework.data.internal.patients.FrameWorkBaseElement;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Is told when an element of the patient tree or one of its children has changed.
 */
public interface PatientDataChangedListener {

	/**
	 * @param element the element that reports the change
	 * @param child the child that was changed, deleted or inserted, null for the element itself
	 * @param index index of the child
	 * @param state 0 for a change, 1 for a delete and 2 for an insert
	 */
	public void dataChanged(FrameWorkBaseElement element, DefaultMutableTreeNode child, int index, int state);
}
