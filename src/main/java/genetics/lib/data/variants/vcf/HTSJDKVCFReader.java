/*
 * Adapts the htsjdk VCF parser to the VariantReader interface, turning each VariantContext into
 * one VariantGensearch per allele, the reference allele included. The constructor prefetches the
 * first record, and next refills the buffer whenever it is drained, so hasNext only checks whether
 * the buffer is empty.
 */
package genetics.lib.data.variants.vcf;

import genetics.lib.data.variants.VariantReader;
import genetics.lib.resources.variants.data.VariantGensearch;

import htsjdk.samtools.util.CloseableIterator;
import htsjdk.variant.variantcontext.Allele;
import htsjdk.variant.variantcontext.VariantContext;
import htsjdk.variant.vcf.VCFFileReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HTSJDKVCFReader implements VariantReader {
    private final VCFFileReader reader;
    private final CloseableIterator<VariantContext> iterator;
    private List<VariantGensearch> next = new ArrayList<>();

    public HTSJDKVCFReader(File source) {
        // The false argument means no index file is required for the source.
        this.reader = new VCFFileReader(source, false);
        this.iterator = reader.iterator();
        this.next = readVariant();
    }

    private List<VariantGensearch> readVariant() {
        List<VariantGensearch> next = new ArrayList<>();
        if (iterator.hasNext()) {
            VariantContext original = iterator.next();

            // getAlleles includes the reference, so a biallelic record yields two variants, one of
            // which has a reality equal to its reference.
            for (Allele allele : original.getAlleles()) {
                VariantGensearch variant = new VariantGensearch(original.getStart());
                variant.setID(original.getID());
                variant.setReference(original.getReference().getBaseString());
                variant.setReality(allele.getBaseString());
                // LODO setCoverage + mehr
                next.add(variant);
            }
        }

        return next;
    }

    @Override
    public VariantGensearch next() {
        // Call only while hasNext is true.
        VariantGensearch temp = next.get(0);
        next.remove(0);

        // Refilling here keeps the buffer nonempty until the iterator is exhausted.
        if (next.size() == 0) {
            next = readVariant();
        }

        return temp;
    }

    @Override
    public boolean hasNext() {
        return next.size() != 0;
    }

    @Override
    public void close() throws IOException {
        this.iterator.close();
        this.reader.close();
    }

    @Override
    public double getProgress() {
        return 0;
    }

    @Override
    public boolean isSorted() {
        // TODO implement
        return false;
    }
}
