/*
 * Gives random access to the compressed layout. The header adds an overview block of values each
 * covering overviewResolution positions, and an index of reference position and file position
 * pairs. getRegion uses the index to start scanning region headers near the requested position
 * instead of from the front. The resolution variant takes each bin's maximum from raw values or,
 * for wide bins, from the overview. Every seek goes through jumpToPosition, which moves the shared
 * file descriptor and replaces the buffered stream.
 */
package genetics.lib.data.binaryamount.compressed;

import genetics.lib.data.binaryamount.interfaces.BinaryRandomAccess;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;

public class CompressedBinaryReaderRandomAccess implements BinaryRandomAccess {

    private final FileInputStream fis;
    private final RandomAccessFile raf;
    private BufferedInputStream in;
    private DataInputStream stream;
    private long referenceLength = 0;
    private long indexPosition = 0;
    private long overviewPosition = 0;
    private int overviewStart = 0;
    private int overviewLength = 0;
    private final IndexEntry[] index;
    private int overviewResolution = 0;

    public CompressedBinaryReaderRandomAccess(File file) throws IOException, UnsupportedOperationException {

        raf = new RandomAccessFile(file, "r");
        try {
            // The input stream shares raf's file descriptor, so seeking raf moves where the stream
            // reads next.
            fis = new FileInputStream(raf.getFD());
            in = new BufferedInputStream(fis);
            stream = new DataInputStream(in);
            parseHeader();
            index = loadIndex();
        } catch (IOException | RuntimeException e) {
            raf.close();
            throw e;
        }

    }

    private void parseHeader() throws IOException, UnsupportedOperationException {
        byte magicKeyword = stream.readByte();
        stream.readByte();
        if (magicKeyword != 23) {
            throw new UnsupportedOperationException("Input file does not contain correct key");
        }

        referenceLength = stream.readLong();
        indexPosition = stream.readLong();
        overviewPosition = stream.readLong();
        overviewStart = stream.readInt();
        overviewLength = stream.readInt();
        overviewResolution = stream.readInt();

    }

    private IndexEntry[] loadIndex() throws IOException {

        // The index sits at indexPosition as an int count followed by int and long pairs.
        jumpToPosition((int) indexPosition);

        int indexSize = stream.readInt();
        IndexEntry[] index = new IndexEntry[indexSize];
        for (int i = 0; i < index.length; i++) {
            index[i] = new IndexEntry(stream.readInt(), stream.readLong());
        }

        return index;
    }

    @Override
    public void close() throws IOException {
        raf.close();
    }

    @Override
    public long getLength() {
        return referenceLength;
    }

    @Override
    public int[] getRegion(int pos, int length) throws IOException {
        if (length <= 0) {
            return new int[0];
        }
        int indexPos = Arrays.binarySearch(index, new IndexEntry(pos, -1L));

        if (indexPos < 0) {
            // A miss gives minus the insertion point minus one; this turns it into the entry
            // before the insertion point, e.g. -4 becomes 3 then 2, clamped to 0.
            indexPos++;
            indexPos *= -1;
            indexPos = Math.max(0, indexPos - 1);
        }

        int[] values = new int[length];

        if (pos >= referenceLength || pos + length < overviewStart) {
            return values;
        }

        {
            int basePos = (int) index[indexPos].filePosition;

            // The index entry points at a region header; basePos is moved past its 8 bytes so it
            // tracks the first value.
            jumpToPosition(basePos);
            int currentPosition = index[indexPos].referencePosition;
            int currentRegionStart = stream.readInt();
            int currentRegionLength = stream.readInt();
            basePos += 8;

            while (currentPosition < pos) {
                // Walks forward header by header until the region containing pos, or a region
                // starting after it, where the gap reads as zeros.
                if (currentRegionStart <= pos && currentRegionStart + currentRegionLength > pos) {
                    // Jump forward
                    basePos += (pos - currentRegionStart) * 2;
                    jumpToPosition(basePos);
                    currentPosition = pos;
                    break;
                } else {
                    int newPos = basePos + currentRegionLength * 2;
                    // Regions end before the index, so a header position past indexPosition means
                    // pos lies after all stored data.
                    if (newPos > indexPosition) {
                        return values;
                    }
                    basePos = newPos;
                    jumpToPosition(basePos);
                    currentRegionStart = stream.readInt();
                    currentRegionLength = stream.readInt();
                    basePos += 8;
                    if (pos < currentRegionStart) {
                        currentPosition = pos;
                        break;
                    } else {
                        currentPosition = currentRegionStart;
                    }
                }
            }

            // If scanning begins after pos, the leading slots stay zero; e.g. currentPosition 105
            // for pos 100 starts filling at i = 5.
            int i = Math.max(0, currentPosition - pos);

            // One value is read per position inside the region; at its end the next header is read
            // without advancing, and positions before a region start stay zero.
            while (i < length && currentPosition < referenceLength) {
                if (currentPosition >= currentRegionStart) {
                    if (currentPosition < currentRegionStart + currentRegionLength) {

                        int tempLength = 1;
                        byte[] shorts = new byte[tempLength * 2];
                        stream.read(shorts);
                        ByteBuffer byteBuffer = ByteBuffer.wrap(shorts);
                        ShortBuffer shortBuffer = byteBuffer.asShortBuffer();
                        short[] buffer = new short[tempLength];
                        shortBuffer.get(buffer, 0, tempLength);

                        // Convert array of short (2bytes) to int (4bytes.) Keep difference in sign in mind.
                        for (int loop = 0; loop < tempLength; loop++) {
                            values[i + loop] = buffer[loop] & 0xffff;
                        }

                        currentPosition++;
                        i++;
                    } else {
                        currentRegionStart = stream.readInt();
                        currentRegionLength = stream.readInt();
                    }
                } else {
                    currentPosition++;
                    i++;
                }
            }
        }

        return values;
    }

    /**
     * Get the overview data for the range [position-position+length].
     */
    private int[] getOverview(int position, int length) throws IOException {
        // A value of -1 marks a file without overview data; callers get an empty array whose
        // maximum counts as 0.
        if (overviewStart == -1) {
            return new int[0];
        }

        if (position < overviewStart) {
            position = overviewStart;
        }
        // Example: overviewStart 0, resolution 100, position 250 and length 300 give offset 2 and
        // four values, buckets 2 to 5 covering 200 to 599.
        int overviewOffset = (position - overviewStart) / overviewResolution;

        // An offset past the file end yields no values.
        if (overviewPosition + overviewOffset * 2 >= raf.length()) {
            return new int[0];
        }

        jumpToPosition((int) (overviewPosition + overviewOffset * 2));

        // The count of overview values runs to the one holding the range's last position and is
        // clipped to what remains in the overview.
        int compressedLength = (position - overviewStart + length + overviewResolution - 1) / overviewResolution - overviewOffset;
        compressedLength = Math.max(0, Math.min(compressedLength, overviewLength - overviewOffset));

        int values[] = new int[compressedLength];

        byte[] buffer = new byte[values.length * 2];
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
        ShortBuffer shorts = byteBuffer.asShortBuffer();

        stream.read(buffer);
        for (int i = 0; i < values.length; i++) {
            values[i] = shorts.get() & 0xffff;
        }

        return values;
    }

    @Override
    public int[] getRegion(int pos, int length, int resolution) throws IOException {
        // Equal length and resolution means one value per position, served by the raw read.
        if (resolution == length) {
            return getRegion(pos, length);
        } else {
            double part = (double) length / resolution;
            int[] values = new int[resolution];
            for (int i = 0; i < resolution; i++) {
                int[] temp;
                int start = (int) (i * part);
                int count = Math.min((int) Math.ceil((i + 1) * part) - start, length - start);
                // Bins narrower than one overview bucket read raw values and wider ones read
                // overview buckets; e.g. 1000 positions in 10 bins with resolution 64 use the
                // overview.
                if (part < overviewResolution) {
                    temp = getRegion(pos + start, count);
                } else {
                    temp = getOverview(pos + start, count);
                }
                int max = 0;
                for (int value : temp) {
                    max = Math.max(value, max);
                }
                values[i] = max;
            }
            return values;
        }
    }

    @Override
    public int getAmount(int pos) throws IOException {
        return getRegion(pos, 1)[0];
    }

    private void jumpToPosition(int position) throws IOException {
        raf.seek(position);
        in = new BufferedInputStream(fis);
        stream = new DataInputStream(in);
    }
}
