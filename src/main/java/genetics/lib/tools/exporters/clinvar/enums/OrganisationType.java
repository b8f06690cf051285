/*
 * Enumerates the kinds of organisation a submitter can belong to, pairing each with a numeric id
 * and a display label.
 */
package genetics.lib.tools.exporters.clinvar.enums;

/**
 * Indicates the type of the submitting organisation.
 * <ul>
 * <li>lab/lab_reference</li>
 * <li>LSDB/LSDB reference.</li>
 * <li>clinic/clinic_reference</li>
 * <li>resource/resource_reference</li>
 * <li>consortium/consortium_reference</li>
 * </ul>
 */
public enum OrganisationType {
	Lab(0, "lab"), LSDB(1, "LSDB"), Clinic(2, "clinic"), Resource(3, "resource"), Consortium(4, "consortium");

	private final int id;
	private final String name;

	private OrganisationType(int id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Linear search over values(); an id with no match, such as 7 or -1, falls back to Lab rather
	 * than failing or returning null.
	 */
	public static OrganisationType fromID(int id) {
		for (OrganisationType type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		return Lab;
	}

	public String getName() {
		return name;
	}

	public int getID() {
		return id;
	}

	@Override
	public String toString() {
		return name;
	}
}
