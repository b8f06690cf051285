package genetics.apps.framework.data.external.variant;

import genetics.apps.framework.data.internal.patients.Patient;

/**
 * Helpers for matching variants against the known variants.
 */
public class KnownVariantsDetector {

	/**
	 * Name of a patient as shown with its known variants: the internal name, followed by the first
	 * and last name in parentheses when either is set. E.g. "P12 (John Doe)".
	 * 
	 * @param patient patient
	 * @return display name
	 */
	public static String getPatientName(Patient patient) {
		String fullName = "";
		if (patient.getFirstName() != null) fullName += patient.getFirstName().trim();
		if (patient.getLastName() != null && !patient.getLastName().trim().isEmpty()) {
			if (!fullName.isEmpty()) fullName += " ";
			fullName += patient.getLastName().trim();
		}
		if (fullName.isEmpty()) return patient.getName();
		return patient.getName() + " (" + fullName + ")";
	}
}
