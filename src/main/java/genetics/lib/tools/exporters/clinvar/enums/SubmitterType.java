package genetics.lib.tools.exporters.clinvar.enums;

public enum SubmitterType {

	/**
	 * contactType: free text intended to define different types of contact. A
	 * suggested use is indicate roles for the individual at the submitting
	 * organisation, e.g. <phone type="Primary">, <fax type="fax">,
	 * <contactname type="Title">, or to provide the the system deposit coordinator
	 * that should receive an email if deposit fails e.g. <contactname
	 * type="DepositCoordinator">
	 */
	Contact(0, "Contact");

	private final int id;
	private final String name;

	private SubmitterType(int id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * There is only one constant, so every id, known or not, returns Contact.
	 */
	public static SubmitterType fromID(int id) {
		for (SubmitterType type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		return Contact;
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
