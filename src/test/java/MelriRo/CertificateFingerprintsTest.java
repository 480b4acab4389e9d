/*
 * Cross-checks CertificateFingerprints against the JDK keytool. A fresh RSA key pair with a
 * self-signed certificate goes into a temporary PKCS12 store, and the certificate is exported as
 * DER and printed. keytool's printed SHA1 and SHA256 lines must contain the class's values, and
 * MD5 is compared with a digest computed here.
 */
package MelriRo;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CertificateFingerprintsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs keytool from the running JDK's bin folder with stderr merged into stdout, and fails
     * with the full output as the message if the exit code is not 0.
     */
    private String keytool(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Reading the output to the end before waitFor keeps the process from blocking on a full
        // output pipe.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    @Test
    public void fingerprintsMatchKeytool() throws Exception {
        String ks = new File(tmp.getRoot(), "ks.p12").getPath();
        String cert = new File(tmp.getRoot(), "c.der").getPath();
        keytool("-genkeypair", "-keystore", ks, "-storepass", "changeit", "-alias", "t", "-keyalg", "RSA",
            "-dname", "CN=localhost", "-validity", "2");
        keytool("-exportcert", "-keystore", ks, "-storepass", "changeit", "-alias", "t", "-file", cert);
        String printed = keytool("-printcert", "-file", cert);
        byte[] der = Files.readAllBytes(new File(cert).toPath());

        CertificateFingerprints fp = new CertificateFingerprints();
        fp.source = new ParsedCertificate(der);
        // The trailing newline means the whole printed fingerprint must match, not just a prefix
        // of it; this expects keytool to end its lines with \n.
        assertTrue(printed.contains("SHA1: " + fp.getSha1() + "\n"));
        assertTrue(printed.contains("SHA256: " + fp.getSha256() + "\n"));
        String md5 = HexFormat.ofDelimiter(":").withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(der));
        assertEquals(md5, fp.getMd5());
    }
}
