package c5;

import java.io.Closeable;
import java.io.Flushable;

/**
 * flush and close drop the IOException that Closeable and Flushable declare.
 */
public interface Sink extends Closeable, Flushable {
  void write(l_2 source, long byteCount);

  @Override void flush();

  v0_2 timeout();

  @Override void close();
}
