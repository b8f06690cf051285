package genetics.lib.data.binaryamount.compressed;

/**
 * One entry of the index of the compressed format: the reference position of a region and the
 * file offset of that region's header. Entries sort by reference position.
 */
public class IndexEntry implements Comparable<IndexEntry> {

    final int referencePosition;
    final long filePosition;

    public IndexEntry(int referencePosition, long filePosition) {
        this.referencePosition = referencePosition;
        this.filePosition = filePosition;
    }

    @Override
    public int compareTo(IndexEntry o) {
        return Integer.compare(referencePosition, o.referencePosition);
    }
}
