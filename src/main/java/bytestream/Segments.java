/*
 * Read-only list view over an array of ByteString values, used as the option set passed to
 * BufferedSource.select. Its size and elements come straight from the segments array. Membership
 * and index lookups reject any argument that is not a ByteString before the inherited list search
 * runs.
 */
package bytestream;

import collections.IndexedList;

import java.util.RandomAccess;

public final class Segments extends IndexedList implements RandomAccess {
    public static final int FIRST_INDEX = 0;
    
    public final ByteString[] segments;
    
    public final int[] directory;

    public Segments(ByteString[] segments, int[] directory) {
        this.segments = segments;
        this.directory = directory;
    }

    @Override
    public int getSize() {
        return segments.length;
    }

    @Override
    public boolean contains(Object o) {
        // Null or non-ByteString arguments return false without searching.
        if (!(o instanceof ByteString)) {
            return false;
        }
        return super.contains((ByteString) o);
    }

    @Override
    public Object get(int i) {
        // An index outside 0 to size minus 1 throws ArrayIndexOutOfBoundsException from the array
        // access.
        return segments[i];
    }

    @Override
    public int indexOf(Object o) {
        if (!(o instanceof ByteString)) {
            return -1;
        }
        return super.indexOf((ByteString) o);
    }

    @Override
    public int lastIndexOf(Object o) {
        if (!(o instanceof ByteString)) {
            return -1;
        }
        return super.lastIndexOf((ByteString) o);
    }
}
