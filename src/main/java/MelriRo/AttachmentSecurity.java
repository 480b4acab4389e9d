/*
 * Static steps over attachment data with no shared state: copying a stream into a ByteOutput,
 * canonicalising XML through a javax.xml.crypto transform, applying header lines to a
 * MimeAttachment, and decrypting with the IV taken from the front of the stream.
 */
package MelriRo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.TransformService;

/**
 * The steps of SwA attachment security: reading, XML canonicalisation, header parsing, decryption.
 */
class AttachmentSecurity
{
  public static void readInto(InputStream in, ByteOutput out)
    throws IOException
  {
    in.transferTo(out);
  }

  // runs the XML text through the javax.xml.crypto transform named by algorithm (e.g. exclusive C14N)
  public static String canonicalize(String xml, String uri, String algorithm, String mimeType)
    throws IOException
  {
    try {
      // An unknown algorithm throws a GeneralSecurityException, which is rewrapped below so
      // callers see only IOException.
      TransformService transform = TransformService.getInstance(algorithm, "DOM");
      transform.init(null);
      OctetStreamData data = new OctetStreamData(new ByteArrayInputStream(StringUtil.toBytes(xml)), uri, mimeType);
      OctetStreamData result = (OctetStreamData) transform.transform(data, null);
      return new String(result.getOctetStream().readAllBytes(), StandardCharsets.UTF_8);
    } catch (GeneralSecurityException | TransformException e) {
      throw new AttachmentException(e);
    }
  }

  // header lines (folded lines joined) applied to the attachment
  public static boolean parseHeaders(MimeAttachment attachment, byte[] headers, ParseStatus status)
  {
    MimePart part = new MimePart();
    // Unfolds continuation lines: a line break followed by spaces or tabs becomes one space, so
    // "A: x" then a CRLF then " y" reads as "A: x y".
    String text = new String(headers, StandardCharsets.UTF_8).replaceAll("\r?\n[ \t]+", " ");
    for (String line : text.split("\r?\n")) {
      int colon = line.indexOf(':');
      // colon > 0 skips lines with an empty name or no colon; in strict mode a non-empty such line
      // makes the method return false before the attachment is touched.
      if (colon > 0) {
        part.addHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
      } else if (status.strict && line.length() > 0) {
        return false;
      }
    }
    attachment.readFrom(part);
    // True only when at least one header was found; the attachment is updated either way.
    return part.getHeaders().size() > 0;
  }

  public static void decrypt(InputStream in, OutputStream out, String providerName, KeyMaterial key)
    throws IOException, GeneralSecurityException
  {
    Cipher cipher = StringUtil.isEmpty(providerName) ? Cipher.getInstance(key.transformation) : Cipher.getInstance(key.transformation, providerName);
    // The first cipher-block-size bytes of the stream are the IV; all the rest is decrypted in one
    // doFinal.
    byte[] iv = in.readNBytes(cipher.getBlockSize());
    cipher.init(Cipher.DECRYPT_MODE, key.key, new IvParameterSpec(iv));
    out.write(cipher.doFinal(in.readAllBytes()));
  }
}
