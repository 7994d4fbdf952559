/*
 * Holds one process-wide Volley queue and one OAuth consumer in static fields. initializeInstance
 * must run first: it stores the consumer and builds an uncached queue over an HTTP stack with the
 * given SSL socket factory, stopping any earlier queue. sign lets the consumer sign a Volley
 * request through an adapter that collects the headers it writes. setTokenWithSecret and
 * clearAuthToken change the token that later signatures use. Both lock on the consumer, so a token
 * change never lands halfway through a signature.
 */
package com.galratix.android.sdk.olgid.net.volley.oauth;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.exception.OAuthException;
import oauth.signpost.http.HttpRequest;

/**
 * The SDK's request queue. Its OAuth requests (DmmOAuthJsonObjectRequest, DmmOAuthStringRequest)
 * are signed with the consumer key and secret, and with the token and secret once one is set.
 */
public class DmmOlgIdOAuthRequestQueue {

    /**
     * Indexed by Volley's Request.Method constants, which run from GET = 0 to PATCH = 7 in this
     * order.
     */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};

    private static OAuthConsumer sConsumer;
    private static RequestQueue sQueue;

    /**
     * @param verifyHostName false outside production, where the test servers' names are not
     *                       checked either
     */
    public static synchronized void initializeInstance(OAuthConsumer consumer, SSLSocketFactory sslSocketFactory,
                                                       final boolean verifyHostName) {
        // Stopping the old queue ends its dispatcher threads before its reference is replaced.
        if (sQueue != null) {
            sQueue.stop();
        }
        sConsumer = consumer;
        HurlStack stack = new HurlStack(null, sslSocketFactory) {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpURLConnection connection = super.createConnection(url);
                if (!verifyHostName && connection instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) connection).setHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            return true;
                        }
                    });
                }
                return connection;
            }
        };
        // NoCache means every request goes to the network and no reply is stored.
        sQueue = new RequestQueue(new NoCache(), new BasicNetwork(stack));
        sQueue.start();
    }

    public static RequestQueue getInstance() {
        return sQueue;
    }

    public static void setTokenWithSecret(String token, String secret) {
        // Throws NullPointerException if initializeInstance has not yet set a consumer.
        synchronized (sConsumer) {
            sConsumer.setTokenWithSecret(token, secret);
        }
    }

    public static void clearAuthToken() {
        setTokenWithSecret(null, null);
    }

    /**
     * @return the headers that sign the request as it is now (Authorization: OAuth …)
     */
    public static Map<String, String> sign(final Request<?> request) throws AuthFailureError {
        final Map<String, String> headers = new HashMap<String, String>();
        HttpRequest message = new HttpRequest() {
            @Override
            public String getMethod() {
                // Volley's deprecated GET-or-POST value is -1, which is signed as GET; e.g.
                // Method.POST = 1 gives "POST".
                return request.getMethod() < 0 ? "GET" : METHODS[request.getMethod()];
            }

            @Override
            public String getRequestUrl() {
                return request.getUrl();
            }

            @Override
            public void setRequestUrl(String url) {
                // Signing may only add headers; a strategy that rewrites the URL fails here.
                throw new UnsupportedOperationException();
            }

            @Override
            public void setHeader(String name, String value) {
                headers.put(name, value);
            }

            @Override
            public String getHeader(String name) {
                return headers.get(name);
            }

            @Override
            public Map<String, String> getAllHeaders() {
                return headers;
            }

            @Override
            public InputStream getMessagePayload() throws IOException {
                try {
                    // The consumer may read the body to sign form parameters; a request without a
                    // body gives an empty stream.
                    byte[] body = request.getBody();
                    return new ByteArrayInputStream(body == null ? new byte[0] : body);
                } catch (AuthFailureError e) {
                    throw new IOException(e);
                }
            }

            @Override
            public String getContentType() {
                return request.getBodyContentType();
            }

            @Override
            public Object unwrap() {
                return request;
            }
        };
        try {
            synchronized (sConsumer) {
                sConsumer.sign(message);
            }
        } catch (OAuthException e) {
            // A signing failure reaches Volley as AuthFailureError, so the request fails instead
            // of going out unsigned.
            throw new AuthFailureError(e.getMessage());
        }
        // Holds only what the consumer set during this call, since the map is new for each call.
        return headers;
    }
}
