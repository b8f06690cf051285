package genetics.lib.data.binaryamount.interfaces;

import java.io.IOException;

/**
 * Reads the amounts of a binary amount file in order, one position per call.
 */
public interface SequentalBinaryAmountReader {

    /**
     * @return The amount of the current position; moves on to the next position
     */
    int getAmount() throws IOException;

    /**
     * @return Number of positions covered by the file
     */
    long getLength();

    void close() throws IOException;
}
