package c5;

import java.io.OutputStream;
import java.nio.channels.WritableByteChannel;

/**
 * Sink with chaining writes: most write methods return a BufferedSink.
 */
public interface BufferedSink extends Sink, WritableByteChannel {
  BufferedSink D(long value);

  OutputStream outputStream();

  BufferedSink write(o_2 byteString);

  l_2 buffer();

  BufferedSink f(int value);

  /**
   * Redeclared without IOException, as in Sink.
   */
  @Override void flush();

  BufferedSink m();

  BufferedSink writeUtf8(String string);

  long writeAll(Source source);

  BufferedSink w(long value);

  BufferedSink write(byte[] source);

  BufferedSink write(byte[] source, int offset, int byteCount);

  BufferedSink writeByte(int b);

  BufferedSink writeInt(int i);

  BufferedSink writeShort(int s);

  BufferedSink y(int first, int second, String string);
}
