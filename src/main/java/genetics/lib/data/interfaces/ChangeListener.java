package genetics.lib.data.interfaces;

/**
 * Is told when the given object has changed, for example when a dialog has a new selection.
 */
public interface ChangeListener<E> {

	public void changed(E obj);
}
