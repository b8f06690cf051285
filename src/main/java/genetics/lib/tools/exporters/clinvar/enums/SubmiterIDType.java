package genetics.lib.tools.exporters.clinvar.enums;

public enum SubmiterIDType {
	/**
	 * This should normally be a personal name. This name will be used to identify
	 * the organization to which the submitter belongs during deposit, so any
	 * organization
	 */
	Handle(0, "Handle"),

	/**
	 * This should normally be an organizational name, but can be a personal name.
	 * This name will be used to identify the organizational submitter during
	 * deposit, so it is important the name is used consistently. If personal names
	 * are used, the personID should also be provided to ensure submitter
	 * identification. Organizational PersonID are suggested.
	 */
	PersonID(1, "PersonID");

	private final int id;
	private final String name;

	private SubmiterIDType(int id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * An unknown id returns PersonID, not the first constant, Handle. Callers cannot tell a bad id
	 * from a real PersonID.
	 */
	public static SubmiterIDType fromID(int id) {
		for (SubmiterIDType type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		return PersonID;
	}

	public int getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
