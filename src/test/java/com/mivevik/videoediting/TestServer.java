/*
 * A JUnit rule around an in-process ContentServer: serve starts it on a free port, routes the
 * JVM's http and https traffic through it with the standard proxy properties, and gives the app's
 * shared HTTP client an SSL factory that trusts the server's certificate. after undoes all three,
 * so neither the System properties nor the shared client carry one test's server into the next.
 */
package com.mivevik.videoediting;

import com.mivevik.videoediting.util.HttpClients;

import contentserver.ContentServer;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The content server's stand-in for a test: started in process and reached, as the app reaches
 * it, through the http and https proxy settings, the app's client trusting the stand-in's
 * certificate as a device would with it installed; stopped and the settings cleared after.
 */
public class TestServer extends ExternalResource {

    private ContentServer server;

    /** Serves the data folder (stubs/server/data or one the test prepares), in place of any served before. */
    public void serve(File data) throws IOException {
        // Stopping first lets a test call serve again without leaving the older server running.
        stop();
        server = new ContentServer(data);
        // start(0) asks for any free port and returns the one taken, which proxy then publishes.
        proxy(server.start(0));
        try {
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            // Loading with nulls creates an empty store that holds just the one certificate.
            trusted.load(null, null);
            trusted.setCertificateEntry("content server", ContentServer.keyStore().getCertificate("server"));
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(trusted);
            SSLContext tls = SSLContext.getInstance("TLS");
            // Only trust managers are given; null key managers mean no client certificate is
            // offered.
            tls.init(null, trust.getTrustManagers(), null);
            HttpClients.getClient().setSslSocketFactory(tls.getSocketFactory());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Points the app's HTTP and HTTPS at port on this machine. */
    public static void proxy(int port) {
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
        }
    }

    @Override
    protected void after() {
        stop();
        for (String scheme : new String[] {"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
        HttpClients.getClient().setSslSocketFactory(null);
    }
}
