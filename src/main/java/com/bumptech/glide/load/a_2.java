package com.bumptech.glide.load;

import java.io.FileInputStream;
import java.io.IOException;

import buffered.MarkableInputStream;
import descriptor.DescriptorRewinder;
import pool.BufferPool;

public final class a_2 implements c_2.b_2 {

  public final DescriptorRewinder a;

  public final BufferPool b;

  public a_2(DescriptorRewinder fileDescriptorProvider, BufferPool pool) {
    this.a = fileDescriptorProvider;
    this.b = pool;
  }

  public final ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
    MarkableInputStream reader = null;
    try {
      reader = new MarkableInputStream(new FileInputStream(a.rewind().getFileDescriptor()), b);
      return parser.c(reader);
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          // Noop.
        }
      }
      a.rewind();
    }
  }
}
