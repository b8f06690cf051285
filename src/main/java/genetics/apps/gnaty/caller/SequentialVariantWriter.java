package genetics.apps.gnaty.caller;

import genetics.lib.data.variants.writer.VariantsWriter;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.Config;
import genetics.lib.tools.Utils;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;

/**
 * This class writes variant hypothesis from {@link SequentialVariantDetector} with help of {@link VariantsWriter} to disk.
 */
public class SequentialVariantWriter implements Runnable {

    private final VariantsWriter writer;
    private final BlockingQueue<VariantGensearch> in;
    private final boolean closeOnFinish;

    private int variantsCount = 0;

    /**
     * @param writer instance to write variants to disk
     * @param in receives variants from 'n' {@link SequentialVariantDetector} instances
     * @param closeOnFinish will close writer on shutdown
     */
    public SequentialVariantWriter(final VariantsWriter writer, final BlockingQueue<VariantGensearch> in, final boolean closeOnFinish){
        this.writer = writer;
        this.in = in;
        this.closeOnFinish = closeOnFinish;
    }

    /**
     * Write VariantHypotheses to disk
     */
    @Override
    public void run() {
        boolean poisonPill = false;
        boolean error = false;
        while(!poisonPill && !error && !Thread.currentThread().isInterrupted()){
            try{
                final VariantGensearch variant = this.in.take();

                // Position -1 is the end marker. The first one ends the loop even if other
                // producers still feed this queue; leftovers are reported below in developer
                // builds.
                if(variant.getPosition() == -1){
                    poisonPill = true;
                    continue;
                }

                this.writer.write(variant.getChromosomeName(), variant, "");
                this.variantsCount++;

            } catch (final InterruptedException e) {
                // Restoring the interrupt flag ends the loop through its condition.
                Thread.currentThread().interrupt();
            } catch (final IOException e){
                Utils.logException(e);
                error = true;
            }
        }

        // The writer is closed even after an error or interrupt.
        if(this.closeOnFinish){
            try {
                this.writer.close();
            } catch (final IOException e) {
                Utils.logException(e);
            }
        }

        if(Config.BUILD.isDeveloperBuild()){
            System.out.println("Finished writing, "+this.in.size()+" variants still available");
        }
    }

    /**
     * Counts only variants that were written without an exception.
     */
    public int getVariantsCount() {
        return this.variantsCount;
    }

}
