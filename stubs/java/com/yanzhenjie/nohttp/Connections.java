// Stand-in for NoHttp's connection handling (com.yanzhenjie.nohttp), not served here.
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.error.URLError;
import com.yanzhenjie.nohttp.error.UnKnownHostError;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Opens HttpURLConnections for requests and downloads, and maps their failures to the error
 * classes the callers tell apart.
 */
public final class Connections {

    public static final int CONNECT_TIMEOUT = 10 * 1000;
    public static final int READ_TIMEOUT = 20 * 1000;

    private Connections() {
    }

    /**
     * Opens a connection with the method, headers and, for https, the socket factory if one is
     * given. Nothing is sent yet.
     */
    public static HttpURLConnection open(String url, RequestMethod method, Map<String, String> headers,
                                         SSLSocketFactory sslSocketFactory) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (sslSocketFactory != null && connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
        }
        connection.setRequestMethod(method.name());
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setUseCaches(false);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return connection;
    }

    /**
     * Unknown host, time-out and bad URL get their own error; a refused connection stays a
     * ConnectException; any other IOException is a NetworkError. Other exceptions pass unchanged.
     */
    public static Exception toError(Exception e) {
        if (e instanceof UnknownHostException) {
            return new UnKnownHostError(String.valueOf(e.getMessage()), e);
        } else if (e instanceof SocketTimeoutException) {
            return new TimeoutError(String.valueOf(e.getMessage()), e);
        } else if (e instanceof MalformedURLException) {
            return new URLError(String.valueOf(e.getMessage()), e);
        } else if (e instanceof ConnectException) {
            return e;
        } else if (e instanceof IOException) {
            return new NetworkError(String.valueOf(e.getMessage()), e);
        }
        return e;
    }
}
