package com.bumptech.glide.load;

import java.io.FileInputStream;
import java.io.IOException;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

public final class b_2 implements c_2.a_2 {

  public final ParcelFileDescriptorRewinder a;

  public final ArrayPool b;

  public b_2(ParcelFileDescriptorRewinder fileDescriptorProvider, ArrayPool pool) {
    this.a = fileDescriptorProvider;
    this.b = pool;
  }

  public final int a(ImageHeaderParser parser) throws IOException {
    RecyclableBufferedInputStream reader = null;
    try {
      reader = new RecyclableBufferedInputStream(new FileInputStream(a.rewindAndGet().getFileDescriptor()), b);
      return parser.getOrientation(reader, b);
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          // Noop.
        }
      }
      a.rewindAndGet();
    }
  }
}
