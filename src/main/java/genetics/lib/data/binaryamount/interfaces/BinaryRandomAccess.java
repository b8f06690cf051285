package genetics.lib.data.binaryamount.interfaces;

import java.io.IOException;

/**
 * Reads amounts (unsigned 16-bit values, one per position) at any position of a binary amount
 * file.
 */
public interface BinaryRandomAccess {

    /**
     * @return Number of positions covered by the file
     */
    long getLength();

    /**
     * @return The amount stored for position pos
     */
    int getAmount(int pos) throws IOException;

    /**
     * @return The amounts of the length positions starting at pos, one value per position
     */
    int[] getRegion(int pos, int length) throws IOException;

    /**
     * Splits the length positions starting at pos into resolution bins.
     * 
     * @return The maximum amount of every bin
     */
    int[] getRegion(int pos, int length, int resolution) throws IOException;

    void close() throws IOException;
}
