package MelriRo;

import java.io.File;

/**
 * Where the parts of a message spool their content files.
 */
public class PartContext
{
  final File directory;

  public PartContext(File directory)
  {
    this.directory = directory;
  }
}
