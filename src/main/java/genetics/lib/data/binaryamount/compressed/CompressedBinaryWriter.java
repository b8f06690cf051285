package genetics.lib.data.binaryamount.compressed;

import genetics.lib.data.binaryamount.interfaces.SequentialBinaryWriter;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Writes the compressed format read by {@link CompressedBinaryReader} and
 * {@link CompressedBinaryReaderRandomAccess}. The file holds:
 * <ul>
 * <li>the header: key byte, version byte, length (long), index position (long), overview position
 * (long), overview start (int, -1 for a file without any amount), overview length (int) and
 * overview resolution (int);</li>
 * <li>the regions: an int start, an int length, then that many shorts. Runs of zeros of at least
 * MIN_GAP positions lie between regions and are not stored, so two regions never touch;</li>
 * <li>an end marker: a region header starting at the length, of length 0;</li>
 * <li>the index: an int count, then count pairs of an int reference position and a long file
 * offset, one for the header of each region and one for the end marker;</li>
 * <li>the overview: one short per OVERVIEW_RESOLUTION positions from the overview start on, each
 * the maximum of its positions.</li>
 * </ul>
 * The header is written last, once all positions are known.
 */
public class CompressedBinaryWriter implements SequentialBinaryWriter {

    private static final byte MAGIC_KEYWORD = 23;
    private static final byte VERSION = 1;
    /**
     * 1 + 1 + 8 + 8 + 8 + 4 + 4 + 4 bytes.
     */
    private static final int HEADER_SIZE = 38;
    /**
     * A region header takes as much space as 4 amounts, so shorter runs of zeros stay inside the
     * region.
     */
    private static final int MIN_GAP = 8;
    private static final int OVERVIEW_RESOLUTION = 100;

    private final RandomAccessFile raf;
    private final DataOutputStream out;
    /**
     * Bytes written so far, including the ones still buffered.
     */
    private long filePosition = 0;
    /**
     * Positions written so far.
     */
    private long position = 0;
    /**
     * Start of the open region, -1 while no region is open.
     */
    private int regionStart = -1;
    private int regionLength = 0;
    private long regionHeaderPosition = 0;
    /**
     * Zeros following the open region that are not written yet.
     */
    private int pendingZeros = 0;
    private int overviewStart = -1;
    private short[] overview = new short[1024];
    private int overviewSize = 0;
    private final List<IndexEntry> index = new ArrayList<IndexEntry>();

    public CompressedBinaryWriter(File file) throws IOException {
        raf = new RandomAccessFile(file, "rw");
        raf.setLength(0);
        // out shares raf's file descriptor, so it writes wherever raf was seeked to. closeRegion
        // relies on this.
        out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(raf.getFD())));
        // Room for the header, which is filled in by close.
        out.write(new byte[HEADER_SIZE]);
        filePosition = HEADER_SIZE;
    }

    @Override
    public void writeAmount(int amount) throws IOException {
        int value = Math.max(0, Math.min(0xFFFF, amount));

        if (value == 0) {
            if (regionStart != -1) {
                pendingZeros++;
            }
        } else {
            if (regionStart != -1 && pendingZeros >= MIN_GAP) {
                closeRegion();
            }

            if (regionStart == -1) {
                openRegion((int) position);
            } else {
                for (int i = 0; i < pendingZeros; i++) {
                    out.writeShort(0);
                }
                regionLength += pendingZeros;
                filePosition += pendingZeros * 2L;
            }
            pendingZeros = 0;

            out.writeShort(value);
            regionLength++;
            filePosition += 2;

            addToOverview(value);
        }

        position++;
    }

    private void openRegion(int start) throws IOException {
        if (overviewStart == -1) {
            overviewStart = start;
        }
        index.add(new IndexEntry(start, filePosition));

        regionStart = start;
        regionLength = 0;
        regionHeaderPosition = filePosition;
        // The length is not known yet; closeRegion fills it in.
        out.writeInt(start);
        out.writeInt(0);
        filePosition += 8;
    }

    /**
     * Writes the length into the header of the open region. The zeros after it are dropped.
     */
    private void closeRegion() throws IOException {
        out.flush();
        raf.seek(regionHeaderPosition + 4);
        raf.writeInt(regionLength);
        raf.seek(filePosition);

        regionStart = -1;
        regionLength = 0;
        pendingZeros = 0;
    }

    /**
     * Keeps the maximum of the bin of the current position.
     */
    private void addToOverview(int value) {
        int bin = (int) ((position - overviewStart) / OVERVIEW_RESOLUTION);
        if (bin >= overview.length) {
            overview = Arrays.copyOf(overview, Math.max(overview.length * 2, bin + 1));
        }
        if (value > (overview[bin] & 0xffff)) {
            overview[bin] = (short) value;
        }
        overviewSize = Math.max(overviewSize, bin + 1);
    }

    @Override
    public void close() throws IOException {
        if (regionStart != -1) {
            closeRegion();
        }

        // End marker, so readers find a region header after the last region.
        index.add(new IndexEntry((int) position, filePosition));
        out.writeInt((int) position);
        out.writeInt(0);
        filePosition += 8;

        long indexPosition = filePosition;
        out.writeInt(index.size());
        for (IndexEntry entry : index) {
            out.writeInt(entry.referencePosition);
            out.writeLong(entry.filePosition);
        }
        filePosition += 4 + index.size() * 12L;

        long overviewPosition = filePosition;
        int overviewLength = 0;
        if (overviewStart != -1) {
            // Rounded up, so the last bin may cover fewer positions.
            overviewLength = (int) ((position - overviewStart + OVERVIEW_RESOLUTION - 1) / OVERVIEW_RESOLUTION);
        }
        for (int i = 0; i < overviewLength; i++) {
            out.writeShort(i < overviewSize ? overview[i] : 0);
        }
        out.flush();

        raf.seek(0);
        raf.writeByte(MAGIC_KEYWORD);
        raf.writeByte(VERSION);
        raf.writeLong(position);
        raf.writeLong(indexPosition);
        raf.writeLong(overviewPosition);
        raf.writeInt(overviewStart);
        raf.writeInt(overviewLength);
        raf.writeInt(OVERVIEW_RESOLUTION);

        out.close();
        raf.close();
    }
}
