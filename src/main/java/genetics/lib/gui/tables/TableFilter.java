/*
 * Decides per row entry whether a filtered table shows that row.
 */
package genetics.lib.gui.tables;

public interface TableFilter<E> {
	boolean isValidEntry(E entry);
}
