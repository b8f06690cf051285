/*
 * Callback contract through which a search reports fractional progress, completion and exceptions
 * to observers, passing the source object each time.
 */
package genetics.lib.tools.search;

public interface SearchListener<E> {

  public void searchProgress(E source, double progress);

  public void searchFinished(E source);
  
  public void searchException(E source, Exception e);
}
