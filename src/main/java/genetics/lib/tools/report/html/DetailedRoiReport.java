/*
 * Declares an empty class with no fields or methods.
 */
package genetics.lib.tools.report.html;

public class DetailedRoiReport {

}
