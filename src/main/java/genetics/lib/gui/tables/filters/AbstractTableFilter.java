/*
 * Contract for filtering table entries by a text value and a comparison setting.
 */
package genetics.lib.gui.tables.filters;

public interface AbstractTableFilter<E> {

  public boolean isEntryValid(E entry);

  public void setFilterValue(String value);
  
  public int getComparisons();
  
  public void setComparison(int comparison);
  
}
