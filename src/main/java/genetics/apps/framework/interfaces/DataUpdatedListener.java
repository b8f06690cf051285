package genetics.apps.framework.interfaces;

/**
 * Is told when the data of the source has been updated.
 */
public interface DataUpdatedListener<E> {

	public void dataUpdated(E source);
}
