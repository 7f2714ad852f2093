package com.bumptech.glide.load;

import static org.junit.Assert.assertEquals;

import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;

import descriptor.DescriptorRewinder;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pool.BufferPool;

@RunWith(RobolectricTestRunner.class)
public class ImageHeaderTest {

    static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};
    static final List<String> ALL_FROM_THE_START = Collections.nCopies(4, "\u0089PNG");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    final BufferPool pool = new BufferPool();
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
        public ImageType c(InputStream is) throws IOException {
            return knows(is) ? type : ImageType.UNKNOWN;
        }

        @Override
        public int b(InputStream is, BufferPool byteArrayPool) throws IOException {
            return knows(is) ? type.ordinal() : -1;
        }
    }

    final List<ImageHeaderParser> parsers = Arrays.asList(
            new SignatureParser("GIF8", ImageType.GIF), new SignatureParser("\u0089PNG", ImageType.PNG));

    @Test
    public void streamIsMadeMarkableAndResetForEachParser() throws IOException {
        InputStream noMark = new FilterInputStream(new ByteArrayInputStream(PNG)) {
            @Override
            public boolean markSupported() {
                return false;
            }
        };
        assertEquals(ImageType.PNG, c_2.c(parsers, noMark, pool));
        assertEquals(ImageType.PNG.ordinal(), c_2.a(parsers, new ByteArrayInputStream(PNG), pool));
        assertEquals(ALL_FROM_THE_START, seen);
        assertEquals(-1, c_2.a(parsers.subList(0, 1), new ByteArrayInputStream(PNG), pool));
        assertEquals(ImageType.UNKNOWN, c_2.c(parsers, null, pool));
        assertEquals(-1, c_2.a(parsers, null, pool));
    }

    @Test
    public void descriptorIsRewoundForEachParserAndAfterwards() throws IOException {
        File image = folder.newFile();
        Files.write(image.toPath(), PNG);
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY)) {
            DescriptorRewinder rewinder = new DescriptorRewinder(descriptor);
            assertEquals(ImageType.PNG, c_2.d(parsers, new a_2(rewinder, pool)));
            assertEquals(ImageType.PNG.ordinal(), c_2.b(parsers, new b_2(rewinder, pool)));
            assertEquals(ALL_FROM_THE_START, seen);
            assertEquals(0x89, new FileInputStream(descriptor.getFileDescriptor()).read());
        }
    }
}
