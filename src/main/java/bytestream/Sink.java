/*
 * Destination that takes a given number of bytes from a Buffer, with flush, close and a timeout.
 */
package bytestream;

import java.io.Closeable;
import java.io.Flushable;

public interface Sink extends Closeable, Flushable {
    void write(Buffer source, long byteCount);

    @Override
    void flush();

    Timeout timeout();

    @Override
    void close();
}
