/*
 * Builds a new OkHttpClient on each call whose TLS setup runs through a trust manager with empty
 * checks and a host name verifier that accepts every name.
 */
package io.xiaoyan.sbkopen;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * Home centers are reached by LAN address and show a self-signed certificate, so the client
 * accepts any certificate and any host name.
 */
public class OkHttpHelper {

    /**
     * Both check methods return without throwing and getAcceptedIssuers gives an empty array; the
     * same trust manager instance goes to SSLContext.init and to the builder's sslSocketFactory so
     * both use the same rules.
     */
    public static OkHttpClient getUnsafeOkHttpClient() {
        try {
            final X509TrustManager trustAll = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
            // Null key managers mean the client offers no certificate of its own.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustAll}, new SecureRandom());
            return new OkHttpClient.Builder()
                    .sslSocketFactory(sslContext.getSocketFactory(), trustAll)
                    .hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            return true;
                        }
                    })
                    .build();
        } catch (Exception e) {
            // Any failure getting or initializing the TLS context is rethrown unchecked, so
            // callers get no checked exception and no client.
            throw new RuntimeException(e);
        }
    }
}
