/*
 * Streams values one position at a time from the compressed layout. After a fixed header come
 * regions, each an int start and int length followed by that many unsigned 16-bit values.
 * getAmount returns the stored value inside the current region and zero elsewhere, reading the
 * next region header when one ends. The stream only moves forward, so positions are served in
 * ascending order.
 */
package genetics.lib.data.binaryamount.compressed;

import genetics.lib.data.binaryamount.interfaces.SequentalBinaryAmountReader;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CompressedBinaryReader implements SequentalBinaryAmountReader {

    private final DataInputStream in;
    private long length = 0;
    private int regionStart = -1;
    private int regionLength = -1;
    private long currentPosition = 0;
    private long indexPosition = 0;
    private int referenceStart = -1;

    /**
     * On failure the stream is closed before rethrowing, so the factory's fallback leaves no file
     * open.
     */
    public CompressedBinaryReader(File file) throws IOException, UnsupportedOperationException {
        in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            readHeader();
            readRegionHeader();
        } catch (IOException | RuntimeException e) {
            in.close();
            throw e;
        }
    }

    private void readHeader() throws IOException, UnsupportedOperationException {
        byte magicKeyword = in.readByte();
        in.readByte();
        if (magicKeyword != 23) {
            throw new UnsupportedOperationException("Input file does not contain correct key");
        }

        length = in.readLong();
        indexPosition = in.readLong();
        // Header fields not needed for sequential reading.
        in.readLong();
        // A referenceStart of -1 marks a file with no regions; region fields then stay -1 and
        // every getAmount returns 0.
        referenceStart = in.readInt();
        in.readInt();
        in.readInt();

    }

    private void readRegionHeader() throws IOException {
        if (referenceStart != -1) {
            regionStart = in.readInt();
            regionLength = in.readInt();
        }
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    @Override
    public int getAmount() throws IOException {
        int value = 0;
        if (currentPosition < length && currentPosition >= regionStart) {
            if (currentPosition < regionStart + regionLength) {
                value = in.readShort() & 0xffff;
            } else {
                // At a region's end this call consumes the next header instead of a value and
                // returns 0 for the position.
                readRegionHeader();
            }
        }
        currentPosition++;
        return value;
    }

    public void setPosition(long position) {
        // Only the counter moves; the stream stays where it is.
        currentPosition = position;
    }

    @Override
    public long getLength() {
        return length;
    }

}
