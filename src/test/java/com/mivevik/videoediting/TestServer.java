package com.mivevik.videoediting;

import contentserver.ContentServer;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;

/**
 * The content server's stand-in for a test: started in process and reached, as the app reaches
 * it, through the http.proxyHost/http.proxyPort setting; stopped and the setting cleared after.
 */
public class TestServer extends ExternalResource {

    private ContentServer server;

    /** Serves the data folder (stubs/server/data or one the test prepares), in place of any served before. */
    public void serve(File data) throws IOException {
        stop();
        server = new ContentServer(data);
        proxy(server.start(0));
    }

    public void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Points the app's HTTP at port on this machine. */
    public static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @Override
    protected void after() {
        stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }
}
