package genetics.lib.data.variants.optimized;

/**
 * A variant of dbSNP, whose "rs" id is kept as its number only.
 */
public class DBSnpVariant extends BasicVariant {

    private final int id;

    /**
     * @param id The rs number, e.g. 123 for rs123
     */
    public DBSnpVariant(int position, int id, byte[] observed, byte[] reference) {
        super(position, observed, reference);
        this.id = id;
    }

    /**
     * @return The id with its "rs" prefix, e.g. "rs123"
     */
    @Override
    public String getId() {
        return "rs" + id;
    }
}
