/*
 * Opens readers and writers for binary amount files, preferring the compressed format. Each reader
 * method first tries the compressed implementation, whose header check throws
 * UnsupportedOperationException when the first byte is not the expected key. That exception is
 * taken as the sign of the plain layout, and the matching plain reader is opened on the same path,
 * while I/O errors propagate unchanged.
 */
package genetics.lib.data.binaryamount;

import genetics.lib.data.binaryamount.compressed.CompressedBinaryReader;
import genetics.lib.data.binaryamount.compressed.CompressedBinaryReaderRandomAccess;
import genetics.lib.data.binaryamount.compressed.CompressedBinaryWriter;
import genetics.lib.data.binaryamount.interfaces.BinaryRandomAccess;
import genetics.lib.data.binaryamount.interfaces.SequentalBinaryAmountReader;
import genetics.lib.data.binaryamount.interfaces.SequentialBinaryWriter;

import java.io.File;
import java.io.IOException;

public class BinaryAmountFactory {

    public static SequentialBinaryWriter createSequentialWriter(File file, int startingPosition) throws IOException {
        return new CompressedBinaryWriter(file);
    }

    public static SequentalBinaryAmountReader createSequentialReader(String file) throws IOException {
        try {
            return new CompressedBinaryReader(new File(file));
        } catch (UnsupportedOperationException f) {
            // Not in the compressed format; fall back to the plain reader.
            return new BinaryAmountSequentialReader(file);
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * startPosition reaches only the plain reader, where it becomes the count of leading zero
     * positions.
     */
    public static BinaryRandomAccess createRandomAccessReader(String file, int startPosition) throws IOException {
        try {
            return new CompressedBinaryReaderRandomAccess(new File(file));
        } catch (UnsupportedOperationException f) {
            // Not in the compressed format; fall back to the plain reader.
            return new BinaryAmountReader(file, startPosition);
        } catch (IOException e) {
            throw e;
        }
    }
}
