/*
 * Reads an image's type through one parser from a file descriptor, the type counterpart of
 * FileDescriptorOrientationReader: a fresh FileInputStream on the rewound descriptor is wrapped in
 * a pooled buffered stream and given to the parser.
 */
package com.bumptech.glide.load;

import java.io.FileInputStream;
import java.io.IOException;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

public final class FileDescriptorTypeReader implements ImageHeaderParsers.TypeReader {

  public final ParcelFileDescriptorRewinder fileDescriptorProvider;

  public final ArrayPool pool;

  public FileDescriptorTypeReader(ParcelFileDescriptorRewinder fileDescriptorProvider, ArrayPool pool) {
    this.fileDescriptorProvider = fileDescriptorProvider;
    this.pool = pool;
  }

  public final ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
    RecyclableBufferedInputStream reader = null;
    try {
      reader = new RecyclableBufferedInputStream(new FileInputStream(fileDescriptorProvider.rewindAndGet().getFileDescriptor()), pool);
      // Unlike the orientation reader, the pool backs only the stream's buffer, because getType
      // takes the stream alone.
      return parser.getType(reader);
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          // Noop.
        }
      }
      // Rewound again in finally, after any close error has been swallowed, so the next parser
      // starts at the beginning.
      fileDescriptorProvider.rewindAndGet();
    }
  }
}
