package genetics.lib.data.binaryamount.interfaces;

import java.io.IOException;

/**
 * Writes the amounts of a binary amount file in order, one position per call. The file is only
 * complete after close.
 */
public interface SequentialBinaryWriter {

    /**
     * Stores the amount of the next position. Amounts are kept as unsigned 16-bit values.
     */
    void writeAmount(int amount) throws IOException;

    /**
     * Completes and closes the file.
     */
    void close() throws IOException;
}
