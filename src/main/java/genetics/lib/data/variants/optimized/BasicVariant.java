package genetics.lib.data.variants.optimized;

/**
 * A variant kept with as little memory as possible: its position and the observed and reference
 * alleles as bytes.
 */
public abstract class BasicVariant {

    private final int position;
    private final byte[] observed;
    private final byte[] reference;

    public BasicVariant(int position, byte[] observed, byte[] reference) {
        this.position = position;
        this.observed = observed;
        this.reference = reference;
    }

    public int getPosition() {
        return position;
    }

    public byte[] getObserved() {
        return observed;
    }

    public byte[] getReference() {
        return reference;
    }

    /**
     * @return The id under which the variant is known
     */
    public abstract String getId();
}
