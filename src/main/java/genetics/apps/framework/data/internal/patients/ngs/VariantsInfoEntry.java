/*
 * Holds one variants file path and its count as a tree element, listing that path as both its
 * content and what to delete, and treating its parent as the owning patient.
 */
package genetics.apps.framework.data.internal.patients.ngs;

import genetics.apps.framework.data.internal.patients.FrameWorkBaseElement;
import genetics.apps.framework.data.internal.patients.Patient;
import genetics.lib.gui.Icons;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class VariantsInfoEntry extends FrameWorkBaseElement {

	private String variantsFile;
	/**
	 * -1 until setVariantsFile or setVariantsCount supplies a count.
	 */
	private int variantsCount = -1;

	public VariantsInfoEntry(String name) {
		super(name);
	}

	@Override
	public int getType() {
		return 5;
	}

	@Override
	protected List<String> getContentToDeleteList() {
		return getContent();
	}

	/**
	 * The path is null until setVariantsFile runs, and the list then holds that null.
	 */
	@Override
	public List<String> getContent() {
		List<String> content = new ArrayList<String>();
		content.add(variantsFile);
		return content;
	}

	@Override
	public Icon getIcon() {
		return Icons.getVariantsIcon();
	}

	public String getVariantsFile() {
		return variantsFile;
	}

	public void setVariantsFile(String variantsFile, int variantsCount) {
		this.variantsFile = variantsFile;
		this.variantsCount = variantsCount;
		informChange();
	}

	public int getVariantsCount() {
		return variantsCount;
	}

	public void setVariantsCount(int variantsCount) {
		this.variantsCount = variantsCount;
		informChange();
	}

	/**
	 * Casts the parent, so a parent that is not a Patient throws ClassCastException.
	 */
	@Override
	public Patient getPatient() {
		return (Patient) getParent();
	}

}
