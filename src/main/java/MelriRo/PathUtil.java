/*
 * Joins a directory and a name into one path using java.io.File.
 */
package MelriRo;

import java.io.File;

class PathUtil
{
  public static String join(String directory, String name)
  {
    return new File(directory, name).getPath();
  }
}
