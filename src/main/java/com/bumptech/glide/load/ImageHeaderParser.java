package com.bumptech.glide.load;

import java.io.IOException;
import java.io.InputStream;

import pool.BufferPool;

/** Reads an image's type and orientation from its first bytes. */
public interface ImageHeaderParser {

  enum ImageType {
    GIF, JPEG, PNG, WEBP, UNKNOWN
  }

  /** The image's type, or UNKNOWN when this parser does not know it. */
  ImageType c(InputStream is) throws IOException;

  /** The image's orientation, or -1 when this parser does not know it. */
  int b(InputStream is, BufferPool byteArrayPool) throws IOException;
}
