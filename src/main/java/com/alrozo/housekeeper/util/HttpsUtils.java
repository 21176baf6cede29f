package com.alrozo.housekeeper.util;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * SSL for the API requests: the platform's default trust (on a JVM the store named by
 * javax.net.ssl.trustStore), no trust-all.
 */
public class HttpsUtils {

    private static SSLContext sslContext;

    /**
     * Created on the first call and kept; null when the platform cannot make one.
     */
    public static synchronized SSLContext getDefaultSSLContext() {
        if (sslContext == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, factory.getTrustManagers(), null);
                sslContext = context;
            } catch (GeneralSecurityException e) {
                AlrozoLog.error("SSLContext: " + e);
            }
        }
        return sslContext;
    }
}
