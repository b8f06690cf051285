package genetics.lib.resources.ensembl.rest.json;

/**
 * Defines a mapping target from Ensembl REST API
 *
 */
public class Mapping {

    /**
     * Field names match the Ensembl REST JSON keys. No code here assigns them, so they are only
     * set from outside this class, which is why the unused warnings are suppressed.
     */
    @SuppressWarnings("unused")
    private String seq_region_name;
    @SuppressWarnings("unused")
    private int strand;
    @SuppressWarnings("unused")
    private String coordinate_system;
    @SuppressWarnings("unused")
    private String assembly;
    @SuppressWarnings("unused")
    private int start;
    @SuppressWarnings("unused")
    private int end;

    /**
     * Returns the chromosome on which the mapping target is located
     * @return chromosome
     */
    public String getChromosome() {
        return seq_region_name;
    }

    /**
     * Returns whether the mapping is considered reversed, which is the case when the strand value is 0
     * @return true if the strand value is 0
     */
    public boolean isReverse() {
        return strand == 0;
    }

    public String getCoordinateSystem() {
        return coordinate_system;
    }

    /**
     * Exposes the assembly name as the version.
     */
    public String getVersion() {
        return assembly;
    }

    public int getStart() {
        return start;
    }

    /**
     * Exposes the JSON end value under the name stop.
     */
    public int getStop() {
        return end;
    }
}
