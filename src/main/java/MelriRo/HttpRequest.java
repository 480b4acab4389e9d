/*
 * Collects an HTTP request's URL, pool key, protocol version, logger and headers for another
 * component to send. Every typed header setter goes through setHeader.
 */
package MelriRo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The target and headers of an HTTP request. Requests of one pool key share a client and its connections.
 */
public class HttpRequest {
    String url;
    String poolKey = "";
    String httpVersion = "1.1";
    ProviderLogger logger;
    /**
     * Insertion order is kept, and setting a name again replaces its value in place. Names are
     * case-sensitive, so "accept" and "Accept" would be two entries.
     */
    Map<String, String> headers = new LinkedHashMap<>();

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPoolKey(String poolKey) {
        this.poolKey = poolKey;
    }

    /** "1.1" or "2" */
    public void setHttpVersion(String httpVersion) {
        this.httpVersion = httpVersion;
    }

    public void setLogger(ProviderLogger logger) {
        this.logger = logger;
    }

    public void setAuthorization(String authorization) {
        this.setHeader("Authorization", authorization);
    }

    public void setContentType(String contentType) {
        this.setHeader("Content-Type", contentType);
    }

    public void setAccept(String accept) {
        this.setHeader("Accept", accept);
    }

    public void setHeader(String name, String value) {
        this.headers.put(name, value);
    }
}
