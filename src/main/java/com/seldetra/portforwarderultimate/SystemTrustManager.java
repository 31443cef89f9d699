/*
 * An X509TrustManager that forwards client and server certificate checks to the platform's default
 * trust manager. That manager is looked up once, in the constructor. If no default can be loaded,
 * each check throws CertificateException instead of accepting the chain.
 */
package com.seldetra.portforwarderultimate;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks certificates against the system's default trust store.
 */
final class SystemTrustManager implements javax.net.ssl.X509TrustManager {
    final DynDnsUpdater owner;
    private final X509TrustManager systemTrustManager;

    SystemTrustManager(DynDnsUpdater updater) {
        super();
        owner = updater;
        systemTrustManager = loadSystemTrustManager();
    }

    // Returns null if no default X509 trust manager is available
    private static X509TrustManager loadSystemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public final void checkClientTrusted(final X509Certificate[] chain,
                                    final String authType) throws CertificateException {
        if (systemTrustManager == null) {
            throw new CertificateException("No system trust manager available");
        }
        systemTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(final X509Certificate[] chain,
                                    final String authType) throws CertificateException {
        if (systemTrustManager == null) {
            throw new CertificateException("No system trust manager available");
        }
        systemTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        // Reports no accepted issuers with an empty array, whatever the system manager holds.
        return new X509Certificate[0];
    }
}
