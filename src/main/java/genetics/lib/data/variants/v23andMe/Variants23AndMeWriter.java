/*
 * Declares an empty writer class that has no fields or methods.
 */
package genetics.lib.data.variants.v23andMe;

public class Variants23AndMeWriter {
}
