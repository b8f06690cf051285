/*
 * Builds an assembly graph from two read files by running a reader and a graph builder on separate
 * threads that are joined by a bounded queue of read pairs. It waits for both threads, then prints
 * the graph's contig-start count and maximum contig length.
 */
package genetics.lib.algos.assembly;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class Assembler implements Runnable {
    private static final int GRAPH_READ_BUFFER = 1000;
    private final File first;
    private final File second;

    /**
     * Holds at most 1000 read pairs, so the reader blocks on put whenever the graph thread falls
     * behind.
     */
    private final BlockingQueue<byte[][]> reads = new ArrayBlockingQueue<byte[][]>(GRAPH_READ_BUFFER);

    public Assembler(final File first, final File second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        try {
            final AssemblyReader reader = new AssemblyReader(reads, first, second);
            final AssemblyGraph graph = new AssemblyGraph(reads);
            final Thread readerThread = new Thread(reader);
            final Thread graphThread = new Thread(graph);
            readerThread.start();
            graphThread.start();
            try {
                // The graph thread ends only after it takes the all-null pair that the reader puts
                // last, so joining the reader first cannot deadlock.
                readerThread.join();
                graphThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            System.out.println("Finished graph creation " + graph.countContigStarts() + " "
                    + graph.getMaxContigLength());
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }
}
