package genetics.apps.framework.controller;

import java.util.UUID;

/**
 * Controller of the framework application.
 */
public class FrameWorkController {

	/** Identifies this run of the program, e.g. in project lock files */
	private static final String RUN_UUID = UUID.randomUUID().toString();

	/**
	 * @return UUID of this run of the program, the same for every call
	 */
	public static String getUUID() {
		return RUN_UUID;
	}
}
