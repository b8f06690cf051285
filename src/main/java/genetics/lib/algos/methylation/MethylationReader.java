/*
 * Parses a ".meth" file into MethylationStored records one tab-separated line at a time, skipping
 * lines that start with "#", such as the version header. It keeps one record read ahead, so
 * hasNext only tests that record and next returns it while loading the following one. Numeric
 * columns are parsed with -1 passed as the fallback.
 */
package genetics.lib.algos.methylation;

import genetics.lib.tools.Utils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class MethylationReader implements Closeable {
    private final BufferedReader in;
    private MethylationStored next;

    public MethylationReader(File input) throws IOException {
        in = new BufferedReader(new FileReader(input));

        // Loading ahead in the constructor makes hasNext false at once for a file with no data
        // lines.
        next = loadNext();
    }

    private MethylationStored loadNext() throws IOException {
        String line = null;
        while ((line = in.readLine()) != null) {
            if (line.startsWith("#")) continue;
            // Columns follow MethylationWriter's order; a data line with fewer than 13 columns
            // throws ArrayIndexOutOfBoundsException.
            String[] tokens = line.split("\t");
            MethylationStored stored = new MethylationStored();
            stored.setRegionName(tokens[0]);
            stored.setGeneId(tokens[1]);
            stored.setStart(Utils.parseInt(tokens[2], -1));
            stored.setStop(Utils.parseInt(tokens[3], -1));
            stored.setCpg(Utils.parseLong(tokens[4], -1));
            stored.setMeth(Utils.parseLong(tokens[5], -1));
            stored.setNormal(Utils.parseLong(tokens[6], -1));
            stored.setOthers(Utils.parseLong(tokens[7], -1));
            stored.setAvgMethylation(Utils.parseDouble(tokens[8], -1.0));
            long[] bins = new long[4];
            for (int i=0; i<bins.length; i++)
                bins[i] = Utils.parseLong(tokens[9 + i], -1);
            stored.setBinnedCount(bins);
            // The fourteenth column is the D/R flag; lines without it leave isDetailRegion false.
            if (tokens.length >= 14)
                    stored.setDetailRegion(tokens[13].equals("D"));
            return stored;
        }
        return null;
    }

    /**
     * Returns null once the file is exhausted.
     */
    public MethylationStored next() throws IOException {
        MethylationStored temp = next;
        next = loadNext();
        return temp;
    }

    public boolean hasNext() {
        return next != null;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
