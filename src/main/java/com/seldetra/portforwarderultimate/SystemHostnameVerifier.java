/*
 * Each call fetches HttpsURLConnection's current default verifier, so a later
 * setDefaultHostnameVerifier takes effect here. The owner field is not read.
 */
package com.seldetra.portforwarderultimate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Checks hostnames with the system's default hostname verifier.
 */
final class SystemHostnameVerifier implements HostnameVerifier {
    final DynDnsUpdater owner;

    SystemHostnameVerifier(DynDnsUpdater updater) {
        super();
        owner = updater;
    }

    @Override
    public final boolean verify(final String host,
                           final SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
    }
}
