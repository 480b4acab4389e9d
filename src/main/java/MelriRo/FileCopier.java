/*
 * Copies a file, overwriting any existing target. It rethrows IOException as UncheckedIOException
 * so callers need no throws clause.
 */
package MelriRo;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

class FileCopier
{
  public static void copy(File from, File to)
  {
    try {
      Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
