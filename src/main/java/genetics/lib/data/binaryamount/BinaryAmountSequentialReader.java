package genetics.lib.data.binaryamount;

import genetics.lib.data.binaryamount.interfaces.SequentalBinaryAmountReader;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the base level of the plain format (see {@link BinaryAmountReader}) in order. Positions
 * past the base length read as 0.
 */
public class BinaryAmountSequentialReader implements SequentalBinaryAmountReader {

    private final DataInputStream in;
    private final long length;
    private long currentPosition = 0;

    public BinaryAmountSequentialReader(String file) throws IOException {
        in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        // Header: tree level size, base length, level count. The base level follows directly.
        in.readLong();
        length = in.readLong();
        in.readShort();
    }

    @Override
    public int getAmount() throws IOException {
        int value = 0;
        if (currentPosition < length) {
            value = in.readShort() & 0xffff;
        }
        currentPosition++;
        return value;
    }

    @Override
    public long getLength() {
        return length;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
