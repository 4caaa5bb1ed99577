package c5;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

/**
 * Also a ReadableByteChannel, so NIO channel code can read from it.
 */
public interface BufferedSource extends Source, ReadableByteChannel {
  /**
   * Returns a boolean and declares no EOFException, unlike require below.
   */
  boolean request(long byteCount);

  String B() throws EOFException;

  void require(long byteCount) throws EOFException;

  long F() throws EOFException;

  InputStream inputStream();

  l_2 buffer();

  o_2 readByteString(long byteCount);

  boolean rangeEquals(long offset, o_2 bytes);

  byte[] readByteArray();

  void readFully(l_2 sink, long byteCount) throws EOFException;

  boolean exhausted();

  long n() throws EOFException;

  String p(long value) throws EOFException;

  m0_2 peek();

  long q(long value, o_2 bytes);

  byte readByte();

  void readFully(byte[] sink) throws EOFException;

  int readInt();

  long readLong() throws EOFException;

  short readShort() throws EOFException;

  long s(BufferedSink sink);

  void skip(long byteCount) throws EOFException;

  String readString(Charset charset);

  o_2 readByteString();

  /**
   * Options come as an h0_2 list of o_2 values.
   */
  int select(h0_2 options);
}
