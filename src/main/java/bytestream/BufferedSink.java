/*
 * Write side of a buffered byte stream: methods append bytes, strings or numbers and return a
 * BufferedSink so calls can be chained, while buffer() exposes the pending data.
 */
package bytestream;

import java.io.OutputStream;
import java.nio.channels.WritableByteChannel;

public interface BufferedSink extends Sink, WritableByteChannel {
    Buffer buffer();
    
    OutputStream outputStream();
    
    BufferedSink write(byte[] source);
    
    BufferedSink writeFrom(int byteCount, byte[] source);
    
    long writeAll(Source source);
    
    BufferedSink write(ByteString byteString);
    
    BufferedSink writeUtf8(String string);
    
    BufferedSink writeLong(long v);
    
    BufferedSink writeByte(int b);
}
