/*
 * Write-only holder for an alignment's name, internal ID and reference count; no getters are
 * defined.
 */
package genetics.apps.framework.web.beans;

public class RawAlignmentContainer {
	private String name;
	private int id;
	private int references;
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setReferences(int references) {
		this.references = references;
	}
	
	public void setInternalID(int id) {
		this.id = id;
	}

}
