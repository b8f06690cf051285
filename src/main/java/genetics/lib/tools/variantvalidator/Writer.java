/*
 * Opens a buffered character writer on a file, replacing its contents, and closes it through
 * Closeable for use with try-with-resources.
 */
package genetics.lib.tools.variantvalidator;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Writer implements Closeable {

    private final BufferedWriter output;

    public Writer(File file) throws IOException {
        output = new BufferedWriter(new FileWriter(file));
    }
    
    @Override
    public void close() throws IOException {
        // Closing the buffered writer flushes its buffer and closes the underlying file writer.
        output.close();
    }
}
