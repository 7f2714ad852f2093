package pool;

import java.util.ArrayDeque;
import java.util.Iterator;

/** A pool of byte arrays: borrow one with get, give it back with put. */
public final class BufferPool {

  private final ArrayDeque<byte[]> free = new ArrayDeque<>();

  /** A free array of at least size bytes, else a new one. */
  public synchronized byte[] get(int size) {
    for (Iterator<byte[]> it = free.iterator(); it.hasNext(); ) {
      byte[] buffer = it.next();
      if (buffer.length >= size) {
        it.remove();
        return buffer;
      }
    }
    return new byte[size];
  }

  public synchronized void put(byte[] buffer) {
    free.push(buffer);
  }
}
