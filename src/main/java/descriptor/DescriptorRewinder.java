package descriptor;

import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;

/** Puts a file descriptor back at the start of its file. */
public final class DescriptorRewinder {

  private final ParcelFileDescriptor descriptor;

  public DescriptorRewinder(ParcelFileDescriptor descriptor) {
    this.descriptor = descriptor;
  }

  public ParcelFileDescriptor rewind() throws IOException {
    // A stream made from a descriptor does not own it: the descriptor stays open.
    new FileInputStream(descriptor.getFileDescriptor()).getChannel().position(0);
    return descriptor;
  }
}
