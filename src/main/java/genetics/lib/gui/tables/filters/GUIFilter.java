/*
 * An empty class that holds no state or behaviour.
 */
package genetics.lib.gui.tables.filters;

public class GUIFilter {

}
