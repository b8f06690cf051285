/*
 * Consumes encoded read pairs from a queue and, for every 12-base window of each read, ORs the
 * bases seen just before and just after it into one byte per possible window. A window's index
 * packs its bases at two bits each. The counting methods scan all 4^12 bytes and treat a window as
 * a contig start when it has both a predecessor nibble and a successor nibble set.
 */
package genetics.lib.algos.assembly;

import java.util.concurrent.BlockingQueue;

public class AssemblyGraph implements Runnable {
    private static final int PIECE_SIZE = 12;
    private final BlockingQueue<byte[][]> reads;

    /**
     * 4^12 = 16,777,216 bytes. In each byte the high nibble collects the preceding bases and the
     * low nibble the following ones.
     */
    private final byte[] graph = new byte[(int) Math.pow(4, PIECE_SIZE)];

    public AssemblyGraph(final BlockingQueue<byte[][]> reads) {
        this.reads = reads;
    }

    @Override
    public void run() {
        boolean poisonPill = false;
        while (!Thread.currentThread().isInterrupted() && !poisonPill) {
            try {
                byte[][] raw = reads.take();
                // An all-null pair is the end marker from AssemblyReader. Setting the flag ends
                // the loop after this pass, which adds nothing.
                if (raw[0] == null && raw[1] == null) {
                    poisonPill = true;
                }
                if (raw[0] != null) {
                    addReadToGraph(raw[0]);
                }
                if (raw[1] != null) {
                    addReadToGraph(raw[1]);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag so the loop condition sees it and exits.
                Thread.currentThread().interrupt();
            }
        }
    }

    private void addReadToGraph(final byte[] read) {
        // Reads shorter than PIECE_SIZE add no windows.
        for (int i = 0; i + PIECE_SIZE - 1 < read.length; i++) {
            int index = getPartID(read, i);
            byte previous = 0;
            byte next = 0;
            if (i > 0) {
                previous = read[i - 1];
            }
            if (i + PIECE_SIZE < read.length) {
                next = read[i + PIECE_SIZE];
            }
            byte temp = graph[index];
            // At a read's first window previous stays 0, and at its last window next stays 0, so
            // those edges add no bits.
            temp = (byte) (temp | (previous << 4));
            temp = (byte) (temp | next);
            graph[index] = temp;
        }
    }

    /**
     * Shifts in two bits per base, with the first base in the highest bits, giving a 24-bit index.
     * Each value is halved after 8 is mapped to 6, so 8 yields 3.
     */
    private int getPartID(final byte[] read, final int start) {
        int index = 0;
        for (int i = 0; i < PIECE_SIZE; i++) {
            index = index << 2;
            int temp = read[start + i];
            if (temp == 8) {
                temp = 6;
            }
            temp = temp >> 1;
            index = index | temp;
        }
        return index;
    }

    public int countContigStarts() {
        int contigs = 0;
        for (int i = 0; i < graph.length; i++) {
            byte token = graph[i];
            // A byte with its top bit set shifts to a negative value, which still counts as a
            // nonzero high nibble.
            if (token >> 4 != 0 && (token & 0xF) != 0) {
                contigs++;
            }
        }
        return contigs;
    }

    public int getMaxContigLength() {
        int max = 0;
        for (int i = 0; i < graph.length; i++) {
            byte token = graph[i];
            if (token >> 4 != 0 && (token & 0xF) != 0) {
                max = Math.max(max, getMaxLength(i) + PIECE_SIZE);
            }
        }
        return max;
    }

    private int getMaxLength(int start) {
        byte token = graph[start];
        int max = 1;
        if ((token & 0xF) != 0 && (token & 1) > 0) {
            int i = start;
        }
        return 1;
    }
}
