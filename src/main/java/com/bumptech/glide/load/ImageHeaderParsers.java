/*
 * Runs a priority-ordered list of image header parsers until one returns something other than the
 * unknown value, for both image type and orientation. The stream variants share one marked stream
 * among the parsers and reset it after each one, so every parser reads from the same starting
 * point. The reader variants leave positioning to an OrientationReader or TypeReader, such as the
 * file-descriptor readers, which rewind between parsers. An empty list, or a list in which every
 * parser answers unknown, yields unknown.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class ImageHeaderParsers {

  /**
   * Combine parsers to parse the orientation of an image.
   *
   * @param parsers A priority ordered list of orientation parsers.
   * @param is      The {@link InputStream} containing the image data.
   * @param byteArrayPool A pool of bytes.
   */
  public static int getOrientation(List<ImageHeaderParser> parsers,
                                   InputStream is, ArrayPool byteArrayPool)
      throws IOException {
    // A null stream returns unknown at once, without consulting any parser.
    if (is == null) {
      return ImageHeaderParser.UNKNOWN_ORIENTATION;
    }

    // Parsers rely on mark and reset, so a stream without them is wrapped in a pooled buffered
    // one; from then on only the wrapper is reset, never the caller's stream.
    if (!is.markSupported()) {
      is = new RecyclableBufferedInputStream(is, byteArrayPool);
    }
    // Each parser may read at most 5242880 bytes past this mark; beyond that, the reset that
    // follows is no longer guaranteed to return here.
    is.mark(5242880);

    int result = ImageHeaderParser.UNKNOWN_ORIENTATION;
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      try {
        result = parser.getOrientation(is, byteArrayPool);
      } finally {
        // Resetting in finally puts the stream back at the mark even when a parser throws; the
        // exception still ends the loop.
        is.reset();
      }
      // The first answer wins. For example, with a GIF parser followed by a PNG parser and PNG
      // bytes, the GIF parser answers unknown, the stream is reset, and the PNG parser's answer is
      // returned.
      if (result != ImageHeaderParser.UNKNOWN_ORIENTATION) {
        break;
      }
    }

    return result;
  }

  /**
   * Combine parsers to parse the type of an image.
   */
  public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers,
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
  public static int getOrientation(List<ImageHeaderParser> parsers,
      OrientationReader orientationReader)
      throws IOException {
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      int result = orientationReader.getOrientation(parser);
      if (result != ImageHeaderParser.UNKNOWN_ORIENTATION) {
        return result;
      }
    }
    return ImageHeaderParser.UNKNOWN_ORIENTATION;
  }

  /**
   * Combine parsers to parse the type of an image.
   */
  public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers,
      TypeReader typeReader)
      throws IOException {
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      ImageHeaderParser.ImageType type = typeReader.getType(parser);
      if (type != ImageHeaderParser.ImageType.UNKNOWN) {
        return type;
      }
    }
    return ImageHeaderParser.ImageType.UNKNOWN;
  }

  public interface OrientationReader {
    int getOrientation(ImageHeaderParser parser) throws IOException;
  }

  public interface TypeReader {
    ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException;
  }
}
