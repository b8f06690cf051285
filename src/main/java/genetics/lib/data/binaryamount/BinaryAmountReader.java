/*
 * Reads the plain layout: a header of fan-out (long), base length (long) and level count (short),
 * then level 0 as big-endian unsigned 16-bit values from byte 18, then each further level as a
 * long count and its values. The constructor maps where every level starts. getRegion reads raw
 * level 0 values, and the resolution variant reads a coarser level and keeps each bin's maximum. A
 * fixed offset of zero positions precedes the stored data.
 */
package genetics.lib.data.binaryamount;

import genetics.lib.data.binaryamount.interfaces.BinaryRandomAccess;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

public class BinaryAmountReader implements BinaryRandomAccess {

    private String file;
    private RandomAccessFile in = null;
    /**
     * Entry count of each level; index 0 holds the full-resolution length.
     */
    private long length[];
    /**
     * Byte position of the first value of each level.
     */
    private long levelPos[];
    private long treeLevelSize = -1;
    private short levels = 0;
    /**
     * Number of zero positions reported before the first stored value; requested positions are
     * shifted down by it.
     */
    private final int offset;

    public BinaryAmountReader(String file, int offset) throws IOException {
        this.file = file;
        this.offset = offset;
        initRead();
    }

    private void initRead() throws IOException {
        if (in == null) {
            in = new RandomAccessFile(file, "r");
        }
        treeLevelSize = in.readLong();
        long tempLength = in.readLong();
        levels = in.readShort();

        length = new long[levels + 1];
        length[0] = tempLength;
        levelPos = new long[levels + 1];
        levelPos[0] = 8 + 8 + 2;
        long total = tempLength;
        for (int i = 0; i < levels; i++) {
            // A level's count follows the header, all earlier levels' values and their count
            // longs; e.g. with base length 100, level 1's count is at byte 218 and its values
            // start at 226.
            long pos = (8 + 2) + 8 * (i + 1) + total * 2;
            levelPos[i + 1] = pos + 8;
            in.seek(pos);
            length[i + 1] = in.readLong();
            total += length[i + 1];
        }
    }

    @Override
    public long getLength() {
        return offset + length[0];
    }

    @Override
    public int getAmount(int pos) throws IOException {
        return getRegion(pos, 1)[0];
    }

    @Override
    public int[] getRegion(int pos, int length) throws IOException {
        if (length <= 0) {
            return new int[0];
        }

        short temp[] = new short[length];
        // A range ending before offset holds only the virtual zeros, so nothing is read.
        if (pos + length < offset) {
            return new int[length];
        }
        pos -= offset;

        int offset = 0;

        // This local offset shadows the field and counts leading zero slots; e.g. field offset 10,
        // pos 7, length 5 gives pos -3, so temp[3] and temp[4] get stored values 0 and 1.
        if (pos < 0) {
            offset = -pos;
            pos = 0;
        }

        in.seek(levelPos[0] + pos * 2);
        byte shorts[] = new byte[length * 2];
        in.read(shorts);

        ByteBuffer byteBuffer = ByteBuffer.wrap(shorts);
        ShortBuffer shortBuffer = byteBuffer.asShortBuffer();

        shortBuffer.get(temp, offset, length - offset);

        shorts = null;
        byteBuffer = null;
        shortBuffer = null;

        int out[] = new int[length];

        for (int i = 0; i < out.length; i++) {
            // Masking restores the unsigned 0..65535 value held in the signed short.
            out[i] = temp[i] & 0xffff;
        }

        return out;
    }

    @Override
    public int[] getRegion(int pos, int length, int resolution) throws IOException {
        if (length == 0) {
            return new int[0];
        } else if (length == resolution) {
            return getRegion(pos, length);
        }
        pos -= offset;
        short temp[] = new short[resolution];
        double realBin = (double) length / resolution;
        double bin = Math.ceil(realBin);
        long baseLocation = 0;
        int level;
        // Finds the highest stored level whose step, treeLevelSize to the power level, is at most
        // bin; e.g. fan-out 10 and 1000 positions in 10 bins gives bin 100 and level 2.
        for (level = 0; level < this.length.length; level++) {
            if (bin < Math.pow(treeLevelSize, level)) {
                break;
            }
        }
        level = Math.max(0, level - 1);
        baseLocation = levelPos[level];
        baseLocation += (int) (pos / Math.pow(treeLevelSize, level)) * 2;

        // realBin now counts level entries per output bin; each bin reads count entries from its
        // start and keeps the largest.
        realBin /= Math.pow(treeLevelSize, level);
        
        for (int i = 0; i < temp.length; i++) {
            int base = (int) (i * realBin);
            long start = baseLocation + base * 2;
            long value = 0;
            int count = Math.min((int) Math.ceil((i + 1) * realBin) - base, length - base);
            // Entries before the level data stand for the zeros before offset.
            if (start < levelPos[level]) {
                count -= (int) ((levelPos[level] - start) / 2);
                start = levelPos[level];
            }
            // A start beyond the level's values leaves the bin at zero after printing the
            // positions involved.
            if (start < levelPos[level] + this.length[level] * 2) {
                in.seek(start);
                byte[] shorts = new byte[Math.max(0, count) * 2];
                in.read(shorts);

                ByteBuffer byteBuffer = ByteBuffer.wrap(shorts);
                ShortBuffer shortBuffer = byteBuffer.asShortBuffer();
                for (int s = 0; s < shorts.length / 2; s++) {
                    value = Math.max(value, shortBuffer.get(s) & 0xffff);
                }
            } else {
                System.out.println(start+" " + levelPos[level] + " " + (this.length[level] * 2) + " " + level);
            }
            temp[i] = (short) value;
        }

        int out[] = new int[temp.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = temp[i] & 0xffff;
        }

        return out;
    }

    @Override
    public void close() throws IOException {
        if (in != null) {
            in.close();
        }
    }

}
