/*
 * Tests DataRequester end to end against the TestServer rule. The rule serves a folder of stub
 * data and routes the app's requests to it through proxy settings. Each test starts a fetch with a
 * Result callback and blocks on its latch. It then checks the parsed body, the token and its
 * expiry stored in Preferences, or what OkHttp interceptors saw on the client returned by
 * HttpClients.getClient(). Interceptors are added just before the call and removed in a finally
 * block, so a failed await does not leave them attached to that client.
 */
package com.mivevik.videoediting.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.mivevik.videoediting.TestServer;
import com.mivevik.videoediting.activity.MyApplication;
import com.mivevik.videoediting.callback.ResultCallback;
import com.mivevik.videoediting.entites.MusicClassifyBean;
import com.mivevik.videoediting.entites.VideoEditSceneBean;
import com.mivevik.videoediting.util.DataParser;
import com.mivevik.videoediting.util.HttpClients;
import com.mivevik.videoediting.util.Preferences;
import com.squareup.okhttp.Handshake;
import com.squareup.okhttp.Interceptor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okio.Buffer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * DataRequester against the content server's stand-in, started in process and reached, as the
 * app reaches it, through the proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRequesterTest {

    /**
     * Holds a data folder that keeps only the server settings, used to provoke a missing-resource
     * error.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Rule
    public TestServer server = new TestServer();

    /**
     * Reads back the token DataRequester stored under "key_token" after fetching or refreshing it.
     */
    private static String token() {
        return Preferences.getString(MyApplication.getInstance(), "key_token");
    }

    /** What a request ends with. */
    private static class Result extends ResultCallback {
        /**
         * A count of one: whichever callback runs first releases await, and the other field keeps
         * its default.
         */
        final CountDownLatch done = new CountDownLatch(1);
        String body;
        int error;

        @Override
        public void onSuccess(String response) {
            body = response;
            done.countDown();
        }

        @Override
        public void onError(int errorCode) {
            error = errorCode;
            done.countDown();
        }

        /**
         * Waits up to 20 seconds and fails with "no answer" if neither callback ran. It returns
         * this so the body or error can be read in the same expression.
         */
        Result await() throws InterruptedException {
            assertTrue("no answer", done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    public void firstCallFetchesATokenThenTheList() throws Exception {
        server.serve(new File("stubs/server/data"));
        Result result = new Result();
        DataRequester.fetchMusicCategories("US", result);

        ArrayList<MusicClassifyBean> categories = DataParser.parseMusicClassifyList(result.await().body);
        assertEquals(2, categories.size());
        assertEquals("Calm", categories.get(0).getCname());
        assertEquals("http://www.videotool.example/files/music/Calm/Breeze/audio.aac",
                categories.get(0).getMusiclist().get(0).getUrl());
        // With no token stored beforehand, a 32-character token was fetched from the stub server
        // and saved, along with an expiry value of 7200.
        assertEquals(32, token().length());
        assertEquals(7200, Preferences.getLongWithDefault(MyApplication.getInstance(), "key_token_expired_time", 0));
    }

    @Test
    public void theSecretAndTheTokenTravelOnlyOverTls() throws Exception {
        server.serve(new File("stubs/server/data"));
        List<String> sent = new CopyOnWriteArrayList<>();
        // Registered as a network interceptor, so chain.connection() is available. A null
        // handshake means the request went over plain HTTP, and each path is recorded with how it
        // travelled.
        Interceptor transport = chain -> {
            Handshake tls = chain.connection().getHandshake();
            sent.add(chain.request().url().getPath() + (tls == null ? " in the clear" : " over TLS"));
            return chain.proceed(chain.request());
        };
        HttpClients.getClient().networkInterceptors().add(transport);
        try {
            Result result = new Result();
            DataRequester.fetchMusicCategories("US", result);
            result.await();
        } finally {
            HttpClients.getClient().networkInterceptors().remove(transport);
        }
        // Exactly two requests, the token first and then the list, and both carried over TLS.
        assertEquals(Arrays.asList("/api.php/auth/gettoken over TLS", "/api.php/tool/catemusics over TLS"), sent);
    }

    @Test
    public void expiredTokenIsReplacedAndTheCallRetried() throws Exception {
        server.serve(new File("stubs/server/data"));
        // Seeds a token the stub server rejects, so the first list call fails and forces a
        // refresh.
        Preferences.put(MyApplication.getInstance(), "key_token", "expired");
        Result result = new Result();
        DataRequester.fetchMvs("BR", result);

        ArrayList<VideoEditSceneBean> mvs = DataParser.parseSceneListFromData(result.await().body);
        assertEquals(2, mvs.size());
        assertEquals("http://www.videotool.example/files/mv/Night.zip", mvs.get(0).getUrl());
        // The rejected token has been overwritten in Preferences by a fresh 32-character one.
        assertNotEquals("expired", token());
        assertEquals(32, token().length());
    }

    @Test
    public void theRetryAfterAnExpiredTokenSendsTheNewTokenAlone() throws Exception {
        server.serve(new File("stubs/server/data"));
        Preferences.put(MyApplication.getInstance(), "key_token", "expired");
        List<String> forms = new CopyOnWriteArrayList<>();
        // Copies each request's form body as text so the parameters of every attempt can be
        // compared.
        Interceptor sent = chain -> {
            Buffer form = new Buffer();
            chain.request().body().writeTo(form);
            forms.add(form.readUtf8());
            return chain.proceed(chain.request());
        };
        // Registered as an application interceptor, so it sees each request DataRequester makes,
        // including the token request and the retry.
        HttpClients.getClient().interceptors().add(sent);
        try {
            Result result = new Result();
            DataRequester.fetchStickerCategories("US", result);
            result.await();
        } finally {
            HttpClients.getClient().interceptors().remove(sent);
        }
        // the list with the old token, a new token, the list again
        assertEquals(3, forms.size());
        // Exact string equality checks the parameter order and shows that only one token was sent.
        // The middle form, the token request itself, is not checked.
        assertEquals("country=US&token=expired", forms.get(0));
        assertEquals("country=US&token=" + token(), forms.get(2));
    }

    @Test
    public void errorsReachOnErrorWithTheirCode() throws Exception {
        // The copied folder has only server.properties and no list data, so the list request comes
        // back as 404.
        File data = temp.newFolder("data");
        Files.copy(new File("stubs/server/data/server.properties").toPath(), new File(data, "server.properties").toPath());
        server.serve(data);
        Result missing = new Result();
        DataRequester.fetchStickerCategories("US", missing);
        assertEquals(404, missing.await().error);

        server.stop();
        int closed;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there.
        // The proxy then points at a port that refuses connections, which must reach onError as
        // 700.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        TestServer.proxy(closed);
        Result refused = new Result();
        DataRequester.fetchStickerCategories("US", refused);
        assertEquals(700, refused.await().error);
    }
}
