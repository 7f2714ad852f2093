package com.bumptech.glide.load;

import java.io.FileInputStream;
import java.io.IOException;

import buffered.MarkableInputStream;
import descriptor.DescriptorRewinder;
import pool.BufferPool;

public final class b_2 implements c_2.a_2 {

  public final DescriptorRewinder a;

  public final BufferPool b;

  public b_2(DescriptorRewinder fileDescriptorProvider, BufferPool pool) {
    this.a = fileDescriptorProvider;
    this.b = pool;
  }

  public final int a(ImageHeaderParser parser) throws IOException {
    MarkableInputStream reader = null;
    try {
      reader = new MarkableInputStream(new FileInputStream(a.rewind().getFileDescriptor()), b);
      return parser.b(reader, b);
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
