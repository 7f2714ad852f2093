package buffered;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import pool.BufferPool;

/**
 * A buffered stream that can mark and reset, on a buffer borrowed from the pool. Closing it gives the
 * buffer back and leaves the wrapped stream open: that stream belongs to whoever made it.
 */
public final class MarkableInputStream extends BufferedInputStream {

  private final BufferPool pool;

  public MarkableInputStream(InputStream in, BufferPool pool) {
    super(in, 1);
    this.pool = pool;
    buf = pool.get(64 * 1024);
  }

  @Override
  public synchronized void close() throws IOException {
    if (buf != null) {
      pool.put(buf);
      buf = null;
    }
  }
}
