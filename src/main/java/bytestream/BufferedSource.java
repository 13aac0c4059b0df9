/*
 * Read side of a buffered byte stream: pulls bytes into a buffer and returns them as strings,
 * lines or arrays, or matches them against a Segments option set.
 */
package bytestream;

import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

public interface BufferedSource extends Source, ReadableByteChannel {
    Buffer buffer();
    
    InputStream inputStream();
    
    String readString(Charset charset);
    
    long readAll(Sink sink);
    
    int select(Segments options);
    
    boolean request(long byteCount);
    
    String readUtf8Line();
    
    byte[] readByteArray();
}
