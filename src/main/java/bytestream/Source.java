/*
 * Source whose read copies up to byteCount bytes into a Buffer, with a timeout and close.
 */
package bytestream;

import java.io.Closeable;

public interface Source extends Closeable {
    long read(Buffer sink, long byteCount);

    Timeout timeout();

    @Override
    void close();
}
