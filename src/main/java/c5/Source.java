package c5;

import java.io.Closeable;

/**
 * close keeps Closeable's IOException, unlike Sink, which redeclares it without one.
 */
public interface Source extends Closeable {
  long read(l_2 sink, long byteCount);

  v0_2 timeout();
}
