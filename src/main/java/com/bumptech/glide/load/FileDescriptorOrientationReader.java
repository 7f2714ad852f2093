/*
 * Reads an image's orientation through one parser from a file descriptor, so ImageHeaderParsers
 * can try a list of parsers against the same descriptor. Each call opens a fresh FileInputStream
 * on the rewound descriptor, wraps it in a pooled buffered stream, and hands that stream and the
 * pool to the parser.
 */
package com.bumptech.glide.load;

import java.io.FileInputStream;
import java.io.IOException;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

public final class FileDescriptorOrientationReader implements ImageHeaderParsers.OrientationReader {

  public final ParcelFileDescriptorRewinder fileDescriptorProvider;

  public final ArrayPool pool;

  public FileDescriptorOrientationReader(ParcelFileDescriptorRewinder fileDescriptorProvider, ArrayPool pool) {
    this.fileDescriptorProvider = fileDescriptorProvider;
    this.pool = pool;
  }

  public final int getOrientation(ImageHeaderParser parser) throws IOException {
    RecyclableBufferedInputStream reader = null;
    try {
      reader = new RecyclableBufferedInputStream(new FileInputStream(fileDescriptorProvider.rewindAndGet().getFileDescriptor()), pool);
      return parser.getOrientation(reader, pool);
    } finally {
      // The reader is still null only when rewinding or opening the stream threw, so there is
      // nothing to close; errors from close are dropped so they cannot hide the parser's result or
      // exception.
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          // Noop.
        }
      }
      // Rewinding again after closing returns the descriptor to its start for the next parser,
      // even when parsing threw.
      fileDescriptorProvider.rewindAndGet();
    }
  }
}
