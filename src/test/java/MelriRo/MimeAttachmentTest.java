/*
 * Tests MimeAttachment end to end. It covers parsing headers from a MimePart and writing them
 * back, base64 SHA-256 digests in three modes, decoding base64 content made by TransferCodec, and
 * decrypting AES-CBC content whose first 16 bytes are the IV. The helpers follow a fixed order:
 * headers go in through readFrom, bytes through writeBytes followed by flushDecodedContent, and
 * content comes back out through writeTo. The last test covers FileAttachment, which writes its
 * bytes to a file and copies it into a directory. It also runs a child JVM to check that a file
 * created in that JVM is gone once it exits.
 */
package MelriRo;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;

public class MimeAttachmentTest {

    /**
     * Base of the transform URIs; with Attachment-Complete appended, the decrypted bytes hold MIME
     * headers before the content.
     */
    private static final String SWA = "http://docs.oasis-open.org/wss/oasis-wss-SwAProfile-1.1#";

    /**
     * headers alternates name and value, so it must have an even length.
     */
    private static MimeAttachment attachment(String... headers) {
        MimePart part = new MimePart();
        for (int i = 0; i < headers.length; i += 2)
            part.addHeader(headers[i], headers[i + 1]);
        MimeAttachment a = new MimeAttachment();
        a.readFrom(part);
        return a;
    }

    private static String sha256(byte[] b) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(b));
    }

    private static String content(MimeAttachment a) throws Exception {
        ByteOutput out = new ByteOutput();
        a.writeTo(out);
        return out.getContent();
    }

    @Test
    public void headersAndDigests() throws Exception {
        // Headers come back in alphabetical order with CRLF endings and the Content-ID in angle
        // brackets. The non-ASCII description is written as a UTF-8 base64 encoded word.
        MimeAttachment a = attachment("Content-Type", "text/plain", "Content-Description", "Grüße",
            "Content-Disposition", "attachment; filename=\"a.txt\"");
        a.setContentId("c1");
        TextBuffer headers = new TextBuffer();
        a.writeMimeHeaders(headers);
        assertEquals("Content-Description: =?UTF-8?B?" + Base64.getEncoder().encodeToString("Grüße".getBytes("UTF-8"))
            + "?=\r\nContent-Disposition: attachment; filename=\"a.txt\"\r\nContent-ID: <c1>\r\nContent-Type: text/plain\r\n",
            headers.getValue());

        a.setRawHeaders("hello");
        TextBuffer digest = new TextBuffer();
        // In the default mode the digest is the base64 SHA-256 of exactly the text given to
        // setRawHeaders.
        assertTrue(a.encodeTo(digest, false, null, false));
        assertEquals(sha256("hello".getBytes()), digest.getValue());

        // Mode 1 digests the written headers, a blank CRLF line and then the content, all as
        // UTF-8.
        a.setEncodingMode(1);
        assertTrue(a.encodeTo(digest, false, null, false));
        assertEquals(sha256((headers.getValue() + "\r\nhello").getBytes("UTF-8")), digest.getValue());

        MimeAttachment xml = attachment("Content-Type", "text/xml");
        xml.setRawHeaders("<?xml version=\"1.0\"?><a  c='2' b=\"1\"/>");
        // The last argument canonicalizes the XML before hashing. The declaration is dropped,
        // attributes are sorted and double-quoted, extra spaces go, and the empty element gets an
        // end tag.
        assertTrue(xml.encodeTo(digest, false, null, true));
        assertEquals(sha256("<a b=\"1\" c=\"2\"></a>".getBytes()), digest.getValue());

        // An unknown algorithm makes encodeTo return false rather than throw.
        a.setDigestAlgorithm("nosuch");
        assertFalse(a.encodeTo(digest, false, null, false));
    }

    @Test
    public void base64RoundTrip() throws Exception {
        // Bytes 0 through 199, so the encoding covers high byte values as well as ASCII.
        byte[] plain = new byte[200];
        for (int i = 0; i < plain.length; i++)
            plain[i] = (byte) i;
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        TransferCodec codec = new TransferCodec(null, new Object());
        codec.setInput(new ByteArrayInputStream(plain));
        codec.setOutput(encoded);
        // Mode 1 yields base64 broken into CRLF lines, which the Content-Transfer-Encoding: base64
        // attachment below decodes back.
        codec.setMode(1);
        codec.encode();
        assertTrue(encoded.toString().contains("\r\n"));

        MimeAttachment a = attachment("Content-Transfer-Encoding", "base64");
        a.writeBytes(encoded.toByteArray(), 0, encoded.size());
        a.flushDecodedContent();
        ByteOutput out = new ByteOutput();
        a.writeTo(out);
        assertArrayEquals(plain, out.toByteArray());

        // The same codec encodes again into a file stream with the same output. The stream stays
        // open afterwards, so the closing boundary can follow it.
        Path parts = Files.createTempFile("parts", ".txt");
        try (OutputStream os = Files.newOutputStream(parts)) {
            codec.setInput(new ByteArrayInputStream(plain));
            codec.setOutput(os);
            codec.encode();
            os.write("\r\n--boundary--".getBytes());
        }
        assertEquals(encoded + "\r\n--boundary--", Files.readString(parts));
    }

    private static byte[] encrypt(SecretKeySpec key, String text) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV is all zeros except byte 3, and it is written ahead of the ciphertext, where
        // decryption reads it.
        byte[] iv = new byte[16];
        iv[3] = 7;
        c.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(iv);
        out.write(c.doFinal(text.getBytes("UTF-8")));
        return out.toByteArray();
    }

    private static MimeAttachment encrypted(byte[] data) throws Exception {
        MimeAttachment a = new MimeAttachment();
        a.writeBytes(data, 0, data.length);
        a.flushDecodedContent();
        return a;
    }

    @Test
    public void decryptAndParse() throws Exception {
        SecretKeySpec key = new SecretKeySpec("0123456789abcdef".getBytes(), "AES");
        // The 16-byte key makes this AES-128, paired with the same transformation used to encrypt.
        KeyMaterial km = new KeyMaterial(key, "AES/CBC/PKCS5Padding");

        MimeAttachment a = encrypted(encrypt(key, "plain text"));
        // Without a content transform, the whole decrypted text becomes the content.
        a.decryptAndParse(km, "", new TextBuffer());
        assertEquals("plain text", content(a));

        a = encrypted(encrypt(key, "Content-Type: text/plain\r\nContent-ID: <p1>\r\n\r\nsecret"));
        a.setContentTransform(SWA + "Attachment-Complete");
        TextBuffer plain = new TextBuffer();
        a.decryptAndParse(km, "", plain);
        assertEquals("secret", plain.getValue());
        assertEquals("secret", content(a));
        // toString joins the Content-ID and Content-Type with a colon.
        assertEquals("<p1>:text/plain", a.toString());

        try {
            // A different key fails the padding check, and the BadPaddingException comes back as
            // the cause of an AttachmentException.
            encrypted(encrypt(key, "x")).decryptAndParse(new KeyMaterial(new SecretKeySpec("fedcba9876543210".getBytes(), "AES"), "AES/CBC/PKCS5Padding"), "", plain);
            fail("wrong key");
        } catch (AttachmentException e) {
            assertTrue(e.getCause() instanceof javax.crypto.BadPaddingException);
        }
        a = encrypted(encrypt(key, "no header end"));
        a.setContentTransform(SWA + "Attachment-Complete");
        try {
            a.decryptAndParse(km, "", plain);
            fail("no headers");
        } catch (AttachmentException e) {
            // Without the blank line that ends the headers, parsing fails with a message carrying
            // 1224.
            assertTrue(e.getMessage().contains("1224"));
        }
    }

    @Test
    public void fileAttachmentCopiesIntoDirectory() throws Exception {
        File dir = Files.createTempDirectory("att").toFile();
        FileAttachment f = new FileAttachment("data".getBytes(), "text/plain; name=n.txt", "n.txt", "d", "cid");
        f.setDirectory(dir.getPath());
        // getFileName gives the path of the copy, placed directly under the absolute form of the
        // directory.
        File copied = new File(f.getFileName());
        assertEquals(dir.getAbsoluteFile(), copied.getParentFile());
        assertEquals("data", new String(Files.readAllBytes(copied.toPath())));
        assertEquals("n.txt", f.getName());

        // the part file written from the bytes is gone once its JVM exits
        File main = new File(dir, "Part.java");
        Files.write(main.toPath(), "class Part { public static void main(String[] a) { System.out.print(new MelriRo.FileAttachment(new byte[1], \"\", \"\", \"\", \"\").getFileName()); } }".getBytes());
        // Launches the single source file with this JVM and classpath so it can load
        // MelriRo.FileAttachment; it prints the name of the file made from one byte.
        Process java = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), main.getPath()).start();
        String part = new String(java.getInputStream().readAllBytes());
        // Output is read to the end before waitFor, and the child must exit with 0. Its file name
        // must end in .bin, and that file must be gone after the exit.
        assertTrue(part, java.waitFor() == 0 && part.endsWith(".bin") && !new File(part).exists());
    }
}
