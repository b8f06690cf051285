/*
 * Reads two FASTQ-style inputs in lockstep, encodes each record's read with DNAEncoder and puts
 * them as two-slot pairs on the shared queue. When one input runs out first, its slot stays null.
 * Afterwards it always tries to put an all-null pair, which tells AssemblyGraph to stop.
 */
package genetics.lib.algos.assembly;

import genetics.lib.data.sequences.RawDataReaderFactory;
import genetics.lib.data.sequences.fastq.FastqRecord;
import genetics.lib.data.sequences.fastq.RawDataReader;
import genetics.lib.tools.DNAEncoder;
import genetics.lib.tools.Utils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;

public class AssemblyReader implements Runnable {
    private final RawDataReader firstReader;
    private final RawDataReader secondReader;
    private final BlockingQueue<byte[][]> reads;

    public AssemblyReader(final BlockingQueue<byte[][]> reads, final File first,
                          final File second) throws IOException {
        this.firstReader = RawDataReaderFactory.createReader(first, null);
        this.secondReader = RawDataReaderFactory.createReader(second, null);
        this.reads = reads;
    }

    @Override
    public void run() {
        boolean interrupted = false;
        while (!Thread.currentThread().isInterrupted()
                && (firstReader.hasNext() || secondReader != null && secondReader.hasNext())) {
            byte[][] raw = new byte[2][];
            FastqRecord first = null;
            FastqRecord second = null;
            if (firstReader.hasNext()) {
                try {
                    first = firstReader.next();
                } catch (IOException e) {
                    Utils.logException(e);
                    // A read error ends the loop, but the end marker below is still sent.
                    break;
                }
            }
            if (secondReader != null && secondReader.hasNext()) {
                try {
                    second = secondReader.next();
                } catch (IOException e) {
                    Utils.logException(e);
                    break;
                }
            }
            if (first != null) {
                raw[0] = DNAEncoder.fromString(first.getRead());
            }
            if (second != null) {
                raw[1] = DNAEncoder.fromString(second.getRead());
            }
            try {
                reads.put(raw);
            } catch (InterruptedException e) {
                e.printStackTrace();
                interrupted = true;
                break;
            }
        }
        try {
            // Sent even after an error or interrupt so the consumer thread can finish. Catching
            // the earlier InterruptedException cleared the interrupt flag, so this put can still
            // succeed.
            this.reads.put(new byte[2][]);
        } catch (InterruptedException e) {
            e.printStackTrace();
            interrupted = true;
        }
        if (interrupted) {
            // Restores the interrupt status for the caller after the end marker has been
            // attempted.
            Thread.currentThread().interrupt();
        }
    }
}
