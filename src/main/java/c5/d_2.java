package c5;

import java.util.concurrent.locks.Lock;

/**
 * Loops on c_2.b() until it returns the idle sentinel.
 */
public final class d_2 extends Thread {
  public d_2(String name) {
    super(name);
  }

  @Override
  public final void run() {
    while (true) {
      try {
        Lock reentrantLock;
        reentrantLock = g_2.access$getLock$cp();
        g_2 timedOut;
        reentrantLock.lock();
        try {
          timedOut = c_2.b();

          // Getting the idle sentinel back ends this thread.
          if (timedOut == g_2.access$getIdleSentinel$cp()) {
            g_2.access$setIdleSentinel$cp(null);
            return;
          }
        } finally {
          reentrantLock.unlock();
        }
        // Run after unlocking, so timeout callbacks never hold the shared lock.
        if (timedOut != null) timedOut.timedOut();
      } catch (InterruptedException ignored) {
      }
    }
  }
}
