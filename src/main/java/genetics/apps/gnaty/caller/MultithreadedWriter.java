package genetics.apps.gnaty.caller;

import genetics.lib.data.variants.writer.VariantsWriter;
import genetics.lib.resources.variants.data.VariantGensearch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Simple OutputWriter used for parallel writing. Variant calling calls can add results asynchronly which are then written sequentially
 * after the scan finished. Note that data is kept in memory so data size might be a factor.
 *
 */
public class MultithreadedWriter implements VariantsWriter {

	/**
	 * The wrapped writer receives data only inside close(), from the one calling thread.
	 */
	private final VariantsWriter writer;
    private final Map<String, List<VariantGensearch>> variants = new HashMap<String, List<VariantGensearch>>();
    private final List<String> contigs;
    
    public MultithreadedWriter(VariantsWriter writer, List<String> contigs) {
    	this.writer = writer;
    	this.contigs = contigs;
    	for(String contig: contigs) {
    		variants.put(contig, new ArrayList<VariantGensearch>());
    	}
    }
    
	@Override
	public synchronized void write(String chr, VariantGensearch variant,
			String transcript) throws IOException {
		// chr must be one of the contigs given to the constructor; any other gets null from the
		// map and throws NullPointerException. The transcript is dropped here.
		variants.get(chr).add(variant);
	}

	@Override
	public void close() throws IOException {
		// Output follows the constructor's contig order, and each contig keeps its arrival order.
		// The wrapped writer is closed after all buffered variants are written, or when writing fails.
		try {
			for(String contig: contigs) {
				for(VariantGensearch variant: variants.get(contig)) {
					writer.write(contig, variant, "");
				}
			}
		} finally {
			writer.close();
		}
	}

	@Override
	public void write(String chr, VariantGensearch baseVariant,
			VariantGensearch[] variants, String transcript) throws IOException {
		throw new UnsupportedOperationException();
	}

}
