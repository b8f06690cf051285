package genetics.apps.framework.data.internal.interfaces;

/**
 * Is told when the patient store has been reloaded as a whole.
 */
public interface PatientDataChangeListener {

	public void reloaded();
}
