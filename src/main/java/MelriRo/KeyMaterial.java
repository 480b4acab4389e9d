package MelriRo;

import java.security.Key;

/**
 * A decryption key with its cipher transformation (e.g. "AES/CBC/PKCS5Padding"); the IV leads the data.
 */
class KeyMaterial
{
  final Key key;
  final String transformation;

  public KeyMaterial(Key key, String transformation)
  {
    this.key = key;
    this.transformation = transformation;
  }
}
