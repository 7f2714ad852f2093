package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class c_2 {

  /**
   * Combine parsers to parse the orientation of an image.
   *
   * @param parsers A priority ordered list of orientation parsers.
   * @param is      The {@link InputStream} containing the image data.
   * @param byteArrayPool A pool of bytes.
   */
  public static int a(List<ImageHeaderParser> parsers,
                      InputStream is, ArrayPool byteArrayPool)
      throws IOException {
    if (is == null) {
      return -1;
    }

    if (!is.markSupported()) {
      is = new RecyclableBufferedInputStream(is, byteArrayPool);
    }
    is.mark(5242880);

    int result = -1;
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      try {
        result = parser.getOrientation(is, byteArrayPool);
      } finally {
        is.reset();
      }
      if (result != -1) {
        break;
      }
    }

    return result;
  }

  /**
   * Combine parsers to parse the type of an image.
   */
  public static ImageHeaderParser.ImageType c(List<ImageHeaderParser> parsers,
                                              InputStream is, ArrayPool byteArrayPool)
      throws IOException {
    if (is == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }

    if (!is.markSupported()) {
      is = new RecyclableBufferedInputStream(is, byteArrayPool);
    }
    is.mark(5242880);

    ImageHeaderParser.ImageType result = ImageHeaderParser.ImageType.UNKNOWN;
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      try {
        result = parser.getType(is);
      } finally {
        is.reset();
      }
      if (result != ImageHeaderParser.ImageType.UNKNOWN) {
        break;
      }
    }

    return result;
  }

  /**
   * Combine parsers to parse the orientation of an image.
   *
   * @param parsers           A priority ordered list of orientation parsers.
   * @param orientationReader Reads the orientation with a single parser.
   */
  public static int b(List<ImageHeaderParser> parsers,
      a_2 orientationReader)
      throws IOException {
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      int result = ((com.bumptech.glide.load.b_2) orientationReader).a(parser);
      if (result != -1) {
        return result;
      }
    }
    return -1;
  }

  /**
   * Combine parsers to parse the type of an image.
   */
  public static ImageHeaderParser.ImageType d(List<ImageHeaderParser> parsers,
      b_2 typeReader)
      throws IOException {
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      ImageHeaderParser.ImageType type = ((com.bumptech.glide.load.a_2) typeReader).a(parser);
      if (type != ImageHeaderParser.ImageType.UNKNOWN) {
        return type;
      }
    }
    return ImageHeaderParser.ImageType.UNKNOWN;
  }

  public interface a_2 {
  }

  public interface b_2 {
  }
}
