package MelriRo;

class CertificateFingerprints {

	String alias = "";
	String issuer = "";
	
	String md5Fingerprint = "";
	String sha1Fingerprint = "";
	String sha256Fingerprint = "";
	
	jea source = null;
	boolean computed = false;
	
	public String getMd5() {
		if(md5Fingerprint.length() == 0 && source != null) {
			md5Fingerprint = ph.a("MD5", source.e());
		}
		
		return md5Fingerprint;
		
	}
	
	public String getSha1() {
		
		if(sha1Fingerprint.length() == 0 && source != null) {
			sha1Fingerprint = ph.a("SHA1", source.e());
		}
		
		return sha1Fingerprint;
		
	}
	
	public String getSha256() {
		
		if(sha256Fingerprint.length() == 0 && source != null) {
			sha256Fingerprint = ph.a("SHA256", source.e());
		}
		
		return sha256Fingerprint;
		
	}
	
}
