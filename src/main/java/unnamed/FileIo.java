/*
 * Reads a whole file into memory as bytes; any IOException goes to the caller.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class FileIo {
  private FileIo() {
  }

  public static final byte[] readBytes(File file) throws IOException {
    return Files.readAllBytes(file.toPath());
  }
}
