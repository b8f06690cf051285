/*
 * Builds a Reference backed by a new FastaRandomAccess for a fasta file, passing through name,
 * gene and offset. The FrameWorkReference and File overloads reduce to an absolute path and
 * delegate to the String overload. A missing file throws FileNotFoundException, and an IOException
 * during setup is logged and rethrown as FileNotFoundException with the original as its cause.
 */
package genetics.lib.data.reference;

import genetics.apps.framework.data.internal.references.FrameWorkReference;
import genetics.lib.data.reference.fasta.FastaRandomAccess;
import genetics.lib.tools.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ReferenceFactory {

    /**
     * @param reference
     *            the framework reference whose fasta file is loaded
     * @return the reference
     * @throws FileNotFoundException 
     */
    public static Reference createReference(FrameWorkReference reference) throws FileNotFoundException {
    	return createReference(reference.getAbsoluteFile(), reference.getBestName(), reference.getGene(),reference.getOffset());
	}

    /**
     * A missing file throws. A failed setup is logged and also throws.
     */
    public static Reference createReference(String reference, String name, String gene, int offset) throws FileNotFoundException {
        FastaRandomAccess fasta = null;

        if (!reference.isEmpty() && new File(reference).exists()) {
            // A new reader is built on every call, so nothing is shared between references.
            fasta = new FastaRandomAccess(offset);
            try {
				fasta.setup(reference, name, gene);
			} catch (IOException e) {
				Utils.logException(e);
				FileNotFoundException notReadable = new FileNotFoundException("Ref could not be set up");
				// FileNotFoundException has no cause constructor, so initCause keeps the setup
				// failure attached.
				notReadable.initCause(e);
				throw notReadable;
			}
        }
        else if (!new File(reference).exists()) {
            throw new FileNotFoundException("Ref not found");
        }
        return fasta;
    }

    public static Reference createReference(File reference, String name, String gene, int offset) throws FileNotFoundException {
        return createReference(reference.getAbsolutePath(),name,gene,offset);
    }
}
