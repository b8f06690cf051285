/*
 * Reads variants from a gzip-compressed tar archive of VCF files, with one VCFReader per entry,
 * all reading from one shared tar stream. The constructor counts the entries, reopens the archive
 * and opens the first entry. hasNext moves on to later entries when the current one runs dry, and
 * getProgress combines the entry index with the current reader's progress.
 */
package genetics.lib.data.variants.vcf;

import genetics.lib.data.variants.VariantReader;
import genetics.lib.resources.genome.Species;
import genetics.lib.resources.variants.data.VariantGensearch;
import genetics.lib.tools.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.xeustechnologies.jtar.TarEntry;
import org.xeustechnologies.jtar.TarInputStream;

/**
 * VCFReader for multi sample VCF archives with just one single patient per file. Used for
 * ".tar.gz" multi sample files.
 */
public class GroupedVCFReader implements VariantReader {
    private TarInputStream tis;
    private VCFReader reader;

    private int entries = 0;
    private int currentEntry = 0;

    private final String patientID;
    private final Species species;
    private final int version;

    public GroupedVCFReader(File file, String patientID, Species species, int speciesVersion)
            throws FileNotFoundException, IOException {
        this.patientID = patientID;
        this.species = species;
        this.version = speciesVersion;

        // Other file names leave the stream null, so nextFile finds nothing and hasNext reports
        // false.
        if (file.getName().endsWith(".tar.gz")) {
            this.tis = new TarInputStream(new GZIPInputStream(new FileInputStream(file)));

            if (this.tis != null) {
                while (tis.getNextEntry() != null) {
                    entries++;
                }
            }
            // A tar stream cannot rewind, so after counting, the archive is opened again to start
            // reading at the first entry.
            this.tis.close();
            this.tis = new TarInputStream(new GZIPInputStream(new FileInputStream(file)));
        }

        nextFile();
    }

    private boolean nextFile() throws IOException {
        if (this.tis != null) {
            TarEntry entry = this.tis.getNextEntry();
            if (entry != null) {
                currentEntry++;
                // With no chromosome filter and loadMatches false, only variants with nonzero
                // frequency pass; the entry size serves as the reader's progress total.
                this.reader = new VCFReader(this.tis, entry.getSize(), patientID, species, version, null,
                        false);
                return true;
            }
        }
        return false;
    }

    @Override
    public VariantGensearch next() throws IOException {
        return this.reader.next();
    }

    @Override
    public boolean hasNext() {
        if (this.reader != null && this.reader.hasNext()) {
            return true;
        } else {
            try {
                while (nextFile()) {
                    if (this.reader.hasNext()) {
                        return true;
                    }
                }
                return false;
            } catch (IOException e) {
                Utils.logException(e);
                return false;
            }
        }
    }

    @Override
    public void close() throws IOException {
        // Closing the current reader closes its BufferedReader, and with it the tar stream it
        // wraps.
        if (this.reader != null) {
            this.reader.close();
        } else if (this.tis != null) {
            this.tis.close();
        }
    }

    @Override
    public double getProgress() {
        double base = 0;
        if (entries > 0) {
            // With 4 entries, entry 2 open and its reader at 0.5, progress is 1/4 + 0.5/4 = 0.375.
            base = (currentEntry - 1.0) / entries;
        }

        return base + this.reader.getProgress() / entries;
    }

    @Override
    public boolean isSorted() {
        // die Sortierung der Varianten ist nicht gewährleistet
        return false;
    }
}
