package com.quadalor.base;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Turns off HttpClient's own redirect following, so KcHttpClient handles 3xx responses in its own
 * loops.
 */
public class KcHttpClient$VsRedirectHandler implements RedirectHandler {
    final KcHttpClient httpClient;

    public KcHttpClient$VsRedirectHandler(KcHttpClient kchttpclient){
        super();
        httpClient = kchttpclient;
    }

    /* (non-Javadoc)
     * @see org.apache.http.client.RedirectHandler#getLocationURI(org.apache.http.HttpResponse, org.apache.http.protocol.HttpContext)
     */
    public URI getLocationURI(HttpResponse response, HttpContext context) {
        response.getStatusLine().getStatusCode();
        return null;
    }

    /* (non-Javadoc)
     * @see org.apache.http.client.RedirectHandler#isRedirectRequested(org.apache.http.HttpResponse, org.apache.http.protocol.HttpContext)
     */
    public boolean isRedirectRequested(HttpResponse response,
            HttpContext context) {
        // Always false, so HttpClient has no reason to ask getLocationURI, which returns null.
        return false;
    }
}
