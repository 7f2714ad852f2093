/*
 * Checks ImageHeaderParsers with two fake parsers. Each recognises a four-byte signature and
 * records every head it reads, so a test can check both the answer and where each parser started
 * reading. One test drives the stream variants; the other drives the file-descriptor readers over
 * a temporary file holding the PNG bytes.
 */
package com.bumptech.glide.load;

import static com.bumptech.glide.load.ImageHeaderParser.UNKNOWN_ORIENTATION;
import static org.junit.Assert.assertEquals;

import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;

import java.io.*;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageHeaderTest {

    /**
     * The eight-byte PNG signature; the fake parsers read only its first four bytes.
     */
    static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};
    /**
     * Four reads that each saw the PNG head: one per parser in the two-parser getType call and
     * again in the getOrientation call. This shows the stream was reset before each parser.
     */
    static final List<String> ALL_FROM_THE_START = Collections.nCopies(4, "\u0089PNG");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    final ArrayPool pool = new LruArrayPool();
    /**
     * Shared by every parser of a test, in the order they read; JUnit builds a new instance for
     * each test, so it starts empty.
     */
    final List<String> seen = new ArrayList<>();

    /** Knows the images that start with its signature (their orientation: the type's ordinal); notes what it reads. */
    final class SignatureParser implements ImageHeaderParser {
        final String signature;
        final ImageType type;

        SignatureParser(String signature, ImageType type) {
            this.signature = signature;
            this.type = type;
        }

        boolean knows(InputStream is) throws IOException {
            byte[] head = new byte[4];
            assertEquals(4, is.read(head));
            seen.add(new String(head, "ISO-8859-1"));
            return seen.get(seen.size() - 1).equals(signature);
        }

        @Override
        public ImageType getType(InputStream is) throws IOException {
            return knows(is) ? type : ImageType.UNKNOWN;
        }

        @Override
        public int getOrientation(InputStream is, ArrayPool byteArrayPool) throws IOException {
            return knows(is) ? type.ordinal() : UNKNOWN_ORIENTATION;
        }

        @Override
        public ImageType getType(ByteBuffer buffer) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int getOrientation(ByteBuffer buffer, ArrayPool byteArrayPool) {
            throw new UnsupportedOperationException();
        }
    }

    final List<ImageHeaderParser> parsers = Arrays.asList(
            new SignatureParser("GIF8", ImageType.GIF), new SignatureParser("\u0089PNG", ImageType.PNG));

    @Test
    public void streamIsMadeMarkableAndResetForEachParser() throws IOException {
        // Reports no mark support, so getType has to wrap it in a buffered stream before the
        // parsers run.
        InputStream noMark = new FilterInputStream(new ByteArrayInputStream(PNG)) {
            @Override
            public boolean markSupported() {
                return false;
            }
        };
        assertEquals(ImageType.PNG, ImageHeaderParsers.getType(parsers, noMark, pool));
        assertEquals(ImageType.PNG.ordinal(), ImageHeaderParsers.getOrientation(parsers, new ByteArrayInputStream(PNG), pool));
        assertEquals(ALL_FROM_THE_START, seen);
        // With only the GIF parser nothing matches, so the orientation is unknown. Its read is
        // added to seen after the check above.
        assertEquals(UNKNOWN_ORIENTATION, ImageHeaderParsers.getOrientation(parsers.subList(0, 1), new ByteArrayInputStream(PNG), pool));
        // Null streams give unknown before any parser runs.
        assertEquals(ImageType.UNKNOWN, ImageHeaderParsers.getType(parsers, null, pool));
        assertEquals(UNKNOWN_ORIENTATION, ImageHeaderParsers.getOrientation(parsers, null, pool));
    }

    /**
     * On the JVM, closing a stream closes its descriptor too (Android's doesn't), and Robolectric's lseek
     * doesn't move it: so each reader gets a new descriptor and one parser here.
     */
    @Test
    public void descriptorIsReadThroughItsParser() throws IOException {
        File image = folder.newFile();
        Files.write(image.toPath(), PNG);
        // Only the PNG parser, at index 1, so each reader calls exactly one parser.
        List<ImageHeaderParser> png = parsers.subList(1, 2);
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
             ParcelFileDescriptor again = ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY)) {
            assertEquals(ImageType.PNG, ImageHeaderParsers.getType(png, new FileDescriptorTypeReader(new ParcelFileDescriptorRewinder(descriptor), pool)));
            assertEquals(ImageType.PNG.ordinal(), ImageHeaderParsers.getOrientation(png, new FileDescriptorOrientationReader(new ParcelFileDescriptorRewinder(again), pool)));
            // One head per reader, both read from the start of the file.
            assertEquals(ALL_FROM_THE_START.subList(0, 2), seen);
        }
    }
}
