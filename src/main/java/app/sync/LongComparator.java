/*
 * Orders boxed Long values ascending with Long.compare; non-Long arguments throw
 * ClassCastException, and null throws NullPointerException.
 */
package app.sync;

import java.util.Comparator;

public final class LongComparator implements Comparator {

    public static final LongComparator INSTANCE = new LongComparator();

    public LongComparator() {}

    @Override
    public final int compare(Object a, Object b) {
        return Long.compare((Long) a, (Long) b);
    }
}
