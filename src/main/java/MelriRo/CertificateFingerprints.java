/*
 * Holds certificate labels and lazily computes MD5, SHA-1 and SHA-256 hex fingerprints of the
 * source certificate's encoded bytes, caching each in its field. An empty field means not yet
 * computed; with no source, each getter returns the empty string.
 */
package MelriRo;

class CertificateFingerprints {

	String alias = "";
	String issuer = "";
	
	String md5Fingerprint = "";
	String sha1Fingerprint = "";
	String sha256Fingerprint = "";
	
	ParsedCertificate source = null;
	boolean computed = false;
	
	public String getMd5() {
		// A non-empty value, whether computed earlier or assigned directly to the field, is
		// returned without hashing again.
		if(md5Fingerprint.length() == 0 && source != null) {
			md5Fingerprint = DigestUtil.hexDigest("MD5", source.getEncoded());
		}
		
		return md5Fingerprint;
		
	}
	
	public String getSha1() {
		
		if(sha1Fingerprint.length() == 0 && source != null) {
			sha1Fingerprint = DigestUtil.hexDigest("SHA1", source.getEncoded());
		}
		
		return sha1Fingerprint;
		
	}
	
	public String getSha256() {
		
		if(sha256Fingerprint.length() == 0 && source != null) {
			sha256Fingerprint = DigestUtil.hexDigest("SHA256", source.getEncoded());
		}
		
		return sha256Fingerprint;
		
	}
	
}
