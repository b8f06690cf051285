package genetics.lib.resources.ensembl.rest.json;

/**
 * Result of the Ensembl REST map endpoint: a list of original regions together with the regions
 * they map to in the target assembly.
 */
public class Mappings {

    /**
     * One pair of original and mapped region; only the mapped region is read. The field name
     * matches the Ensembl REST JSON key.
     */
    private static class MappingPair {
        private Mapping mapped;
    }

    private MappingPair[] mappings;

    /**
     * Returns whether the region could be mapped to the target assembly
     * @return true if at least one mapped region was returned
     */
    public boolean isMapped() {
        return mappings != null && mappings.length > 0 && mappings[0].mapped != null;
    }

    /**
     * Returns the first mapped region
     * @return the mapped region, null if the region could not be mapped
     */
    public Mapping getMapped() {
        if (!isMapped()) {
            return null;
        }
        return mappings[0].mapped;
    }
}
