/*
 * Declares a single accessor for an identifier string.
 */
package genetics.lib.data;

public interface Feature {
	public String getID();
}
