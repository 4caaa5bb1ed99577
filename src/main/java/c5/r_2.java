package c5;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

public abstract class r_2 implements Closeable {
  // Set once close() has run.
  public boolean b;
  // Number of handles opened through k() and still counted.
  public int c;
  // Guards b and c.
  public final ReentrantLock d = new ReentrantLock();

  public abstract int e(long position, byte[] buffer, int bufferOffset, int byteCount);

  public abstract long g() throws IOException;

  public abstract void d();

  /**
   * Repeat calls return early; d() runs only if no k() handles are counted when close runs.
   */
  @Override public final void close() {
    d.lock();
    try {
      if (b) return;
      b = true;
      if (c != 0) return;
    } finally {
      d.unlock();
    }
    // Called after unlocking, so d() never runs under the lock.
    d();
  }

  public final q_2 k(long offset) {
    d.lock();
    try {
      // No new handles after close.
      if (b) throw new IllegalStateException("closed");
      c++;
    } finally {
      d.unlock();
    }
    return new q_2(this, offset);
  }

  public final long size() throws IOException {
    d.lock();
    try {
      if (b) throw new IllegalStateException("closed");
    } finally {
      d.unlock();
    }
    return g();
  }
}
