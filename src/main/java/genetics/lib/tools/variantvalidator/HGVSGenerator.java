/*
 * Holds a command-line entry point whose main method returns at once.
 */
package genetics.lib.tools.variantvalidator;

public class HGVSGenerator {

    public static void main(String[] args){
    }

}
