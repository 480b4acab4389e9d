package MelriRo;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * An X.509 certificate read from DER or PEM bytes.
 */
class ParsedCertificate {

	private X509Certificate certificate;

	ParsedCertificate(byte[] data) throws CertificateException {
		// The X.509 factory reads either DER or PEM input and takes the first certificate in the
		// data.
		certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(data));
	}

	// The DER encoding the fingerprints are taken over.
	byte[] getEncoded() {
		try {
			return certificate.getEncoded();
		} catch (CertificateException ex) {
			// Wrapped unchecked because the certificate already parsed once, in the constructor.
			throw new IllegalStateException(ex);
		}
	}
}
