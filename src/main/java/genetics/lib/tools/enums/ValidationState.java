package genetics.lib.tools.enums;

/**
 * The review state of a patient, alignment or variant. The id is what the project files store.
 */
public enum ValidationState {
	Neutral(0, "Neutral"), Validated(1, "Validated"), Rejected(2, "Rejected");

	private final int id;
	private final String name;

	ValidationState(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * An id that matches no state gives Neutral.
	 */
	public static ValidationState byId(int id) {
		for (ValidationState state : values()) {
			if (state.id == id) {
				return state;
			}
		}
		return Neutral;
	}
}
