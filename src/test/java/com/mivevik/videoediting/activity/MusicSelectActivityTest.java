/*
 * Robolectric tests of MusicSelectActivity, with categories and tracks served by the TestServer
 * rule from stubs/server/data or from a temporary copy, and with the category cache kept as
 * classifymusic.dat under AppPaths.ROOT_DIR. hold swaps the dispatcher of the client from
 * HttpClients for one whose single thread waits on a latch. The screen built from the cache can
 * then be checked before any server answer lands, and release restores the dispatcher after each
 * test. Answers and downloads run on other threads and post back to the main looper, so until
 * keeps running that looper while it polls a condition. The helpers reach the tabs, pager pages
 * and list rows, and read the private fields netLoaded, handler and mediaPlayer by reflection.
 */
package com.mivevik.videoediting.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivevik.videoediting.R;
import com.mivevik.videoediting.TestServer;
import com.mivevik.videoediting.entites.MusicClassifyBean;
import com.mivevik.videoediting.entites.RecommendMusicBean;
import com.mivevik.videoediting.util.AppPaths;
import com.mivevik.videoediting.util.DataParser;
import com.mivevik.videoediting.util.HttpClients;
import com.mivevik.videoediting.widget.RecyclerTabLayout;
import com.squareup.okhttp.Dispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The music picker's jobs, with its lists and tracks from the content server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicSelectActivityTest {

    /**
     * The tests compare downloaded tracks byte for byte with the files under this folder.
     */
    private static final File DATA = new File("stubs/server/data");

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Rule
    public TestServer server = new TestServer();

    /** No cache and no tracks on disk; the work folder exists, as the capture screen makes it. */
    @Before
    public void freshWorkFolder() throws Exception {
        // The whole root is wiped so that no cache or download from an earlier test carries over;
        // mkdirs returning true shows the work folder really was gone.
        delete(new File(AppPaths.ROOT_DIR));
        assertTrue(new File(AppPaths.VIDEOTOOL_DIR).mkdirs());
    }

    private Dispatcher shared;
    private ExecutorService calls;
    private CountDownLatch held;

    /** Holds the app's HTTP calls (the server's answers) until release. */
    private void hold() {
        // The executor's only thread is taken by a task waiting on this latch, so every HTTP call
        // queued behind it waits until countDown.
        held = new CountDownLatch(1);
        calls = Executors.newSingleThreadExecutor();
        calls.execute(() -> {
            try {
                // The wait has a limit, so the thread frees itself even if a test never releases
                // it.
                held.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // The client's own dispatcher is kept so release can put it back; otherwise later tests
        // would queue their calls on an executor that has been shut down.
        shared = HttpClients.getClient().getDispatcher();
        HttpClients.getClient().setDispatcher(new Dispatcher(calls));
    }

    @After
    public void release() {
        // held is null when this test never called hold, and then there is nothing to undo.
        // Counting down first ends the blocked task, so shutdown lets the thread exit.
        if (held != null) {
            held.countDown();
            calls.shutdown();
            HttpClients.getClient().setDispatcher(shared);
        }
    }

    /**
     * Deletes depth first; listFiles gives null for a plain file or a missing path, which ends the
     * recursion, and delete failures are ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    /** Writes a category cache of one category holding one track. */
    private static void cache(String cname, String title, String url, String bakurl) throws Exception {
        // Builds the JSON by plain concatenation with no escaping, so the arguments must hold no
        // quotes or backslashes; row 0 of the page is "No music", so this one track becomes row 1.
        String json = "{\"code\":200,\"data\":[{\"cid\":\"1\",\"cname\":\"" + cname + "\",\"list\":[{\"title\":\"" + title
                + "\",\"author\":\"Me\",\"url\":\"" + url + "\",\"bakurl\":\"" + bakurl + "\",\"artworkurl\":\"\"}]}]}";
        Files.write(new File(AppPaths.ROOT_DIR, "classifymusic.dat").toPath(), json.getBytes("UTF-8"));
    }

    /** The categories of the cache. */
    private static List<MusicClassifyBean> cached() throws Exception {
        File file = new File(AppPaths.ROOT_DIR, "classifymusic.dat");
        // A missing cache is parsed as an empty JSON object instead of failing on a read, so the
        // polls stay simple.
        return DataParser.parseMusicClassifyList(file.isFile() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "{}");
    }

    /** Runs the main looper until done holds; fails after 20 s. */
    private static void until(String what, Callable<Boolean> done) throws Exception {
        // Each pass first runs the main looper's pending work, because answers from the HTTP
        // threads arrive there as posted messages. After 20 s the assertion fails with the given
        // message.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private static ViewPager pager(Activity picker) {
        return picker.findViewById(R.id.vp_music_select);
    }

    /** The texts of the tabs. */
    private static List<String> tabs(Activity picker) {
        RecyclerTabLayout layout = picker.findViewById(R.id.recycler_tab_layout);
        List<String> names = new ArrayList<>();
        // Reads each tab's bound view holder; this works only while every tab is laid out, because
        // an unbound position gives no holder.
        for (int i = 0; i < layout.tabAdapter.getItemCount(); i++) {
            names.add(((TextView) layout.findViewHolderForAdapterPosition(i).itemView).getText().toString());
        }
        return names;
    }

    private static Fragment fragment(Activity picker, int position) {
        // Goes through the activity's own adapter, and the tests rely on getItem returning the
        // fragment the pager shows, for example when assertSame compares pages.
        return ((FragmentPagerAdapter) pager(picker).getAdapter()).getItem(position);
    }

    private static ListView page(Activity picker, int position) {
        // The fragment's view must already exist; a page that was never created has no view here.
        return fragment(picker, position).getView().findViewById(R.id.lv_recommend_music);
    }

    /** The titles, or with author true the authors, of a page's rows. */
    private static List<String> rows(ListView list, boolean author) {
        List<String> texts = new ArrayList<>();
        // Only rows that have child views count, so this is what is on screen, not every adapter
        // item.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(author ? R.id.tv_music_detail_author
                    : R.id.tv_music_detail_name)).getText().toString());
        }
        return texts;
    }

    private static void tap(ListView list, int position) {
        // The position is passed as the row id as well. The idle runs whatever the click posted
        // before the test looks at the list.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecommendMusicBean track(ListView list, int position) {
        return (RecommendMusicBean) list.getAdapter().getItem(position);
    }

    private static MusicSelectActivity open() throws Exception {
        MusicSelectActivity picker = Robolectric.buildActivity(MusicSelectActivity.class).setup().get();
        // Runs the messages posted during setup, such as showing the cached categories.
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    private static Callable<Boolean> netLoaded(MusicSelectActivity picker) {
        // Becomes true once the activity has handled a server answer and set its private netLoaded
        // flag.
        return () -> ReflectionHelpers.getField(picker, "netLoaded");
    }

    private static Callable<Boolean> loaded(ListView list, int position, File file, long length) {
        // Both conditions are needed: the row must report loaded and the file must have reached
        // the expected length, so a file still being written does not pass.
        return () -> track(list, position).isloaded() && file.length() == length;
    }

    @Test
    public void theCachedCategoriesShowAtOnceAndAChangedServerListRebuildsThemAndTheCache() throws Exception {
        server.serve(DATA);
        // The cache gives one category "Old" while the server has "Calm" and "Upbeat"; with calls
        // held, the first screen can only come from the cache.
        cache("Old", "Rain", "http://www.videotool.example/files/Rain/audio.aac", "");
        hold();
        MusicSelectActivity picker = open();
        assertEquals(Arrays.asList("Old"), tabs(picker));
        assertEquals(Arrays.asList("No music", "Rain"), rows(page(picker, 0), false));

        // Releasing the latch lets the answer arrive; the tabs then change to the server's two
        // categories.
        held.countDown();
        until("the server's categories", netLoaded(picker));
        assertEquals(Arrays.asList("Calm", "Upbeat"), tabs(picker));
        // one page a category, each shown
        assertEquals(2, picker.getSupportFragmentManager().getFragments().size());
        ListView calm = page(picker, 0);
        assertEquals(Arrays.asList("No music", "Breeze", "Dawn"), rows(calm, false));
        assertEquals("Test Tones", rows(calm, true).get(1));
        // The cache is rewritten on its own schedule, so it is polled rather than checked right
        // after netLoaded.
        until("the cache rewritten", () -> cached().size() == 2);
        assertEquals("Upbeat", cached().get(1).getCname());
    }

    @Test
    public void anUnchangedAnswerLeavesTheTabsAsTheyWere() throws Exception {
        server.serve(DATA);
        // A first picker fetches the answer and writes the cache, then is destroyed, so the second
        // opens with a cache equal to the server's answer.
        ActivityController<MusicSelectActivity> first = Robolectric.buildActivity(MusicSelectActivity.class).setup();
        until("the cache written", () -> cached().size() == 2);
        first.pause().stop().destroy();

        hold();
        MusicSelectActivity picker = open();
        Fragment calm = fragment(picker, 0);
        assertTrue(calm.isAdded());
        held.countDown();
        until("the server's answer", netLoaded(picker));
        // The same fragment, still added, shows that an answer matching the cache did not rebuild
        // the pages.
        assertSame(calm, fragment(picker, 0));
        assertTrue(calm.isAdded());
        assertEquals(Arrays.asList("Calm", "Upbeat"), tabs(picker));
    }

    @Test
    public void anAnswerAfterThePickerClosedBuildsNothing() throws Exception {
        server.serve(DATA);
        hold();
        ActivityController<MusicSelectActivity> closed = Robolectric.buildActivity(MusicSelectActivity.class).setup();
        // With no cache and calls held, the pager is empty when the activity is destroyed. The
        // handler is taken first so that the arrival of the answer can be watched afterwards.
        Handler handler = ReflectionHelpers.getField(closed.get(), "handler");
        closed.pause().stop().destroy();
        held.countDown();
        // The loop sleeps without idling the looper, so the answer's message, with what set to 1,
        // stays queued until after destroy. The idle that follows delivers it to the closed
        // picker, which must leave the adapter with no pages.
        for (long end = System.currentTimeMillis() + 20000; !handler.hasMessages(1); Thread.sleep(10)) {
            assertTrue("the server's answer", System.currentTimeMillis() < end);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager(closed.get()).getAdapter().getCount());
    }

    @Test
    public void aPageWhoseViewIsMadeAgainListsItsTracksOnce() throws Exception {
        server.serve(DATA);
        MusicSelectActivity picker = open();
        until("the server's categories", netLoaded(picker));
        // what the pager does to a page beyond its off-screen limit, and again on coming back
        Fragment calm = fragment(picker, 0);
        // Detaching and attaching destroys and recreates the page's view. Three items ("No music",
        // Breeze, Dawn) show the tracks were not appended a second time.
        picker.getSupportFragmentManager().beginTransaction().detach(calm).commitNow();
        picker.getSupportFragmentManager().beginTransaction().attach(calm).commitNow();
        assertEquals(3, page(picker, 0).getAdapter().getCount());
    }

    @Test
    public void withoutNetworkTheCacheShowsAndATrackSaysCheckNet() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device offline, so only the cache shows, and a tap gives
        // the check_net toast without loading.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        cache("Old", "Rain", "http://www.videotool.example/files/Rain/audio.aac", "");
        MusicSelectActivity picker = open();
        until("the cached categories", () -> tabs(picker).equals(Arrays.asList("Old")));

        tap(page(picker, 0), 1);
        assertEquals(picker.getString(R.string.check_net), ShadowToast.getTextOfLatestToast());
        assertFalse(track(page(picker, 0), 1).isloaded());
    }

    @Test
    public void theFirstTapDownloadsATrackAndTheNextPlaysItInALoop() throws Exception {
        server.serve(DATA);
        MusicSelectActivity picker = open();
        until("the server's categories", netLoaded(picker));
        ListView calm = page(picker, 0);
        // breeze is the served source; audio is where the download must land, in a folder under
        // MY_MUSIC_DIR named after the track title.
        File breeze = new File(DATA, "music/Calm/Breeze/audio.aac");
        File audio = new File(AppPaths.MY_MUSIC_DIR, "Breeze/audio.aac");
        // both music folders are made, each kept from the media scanner
        assertTrue(new File(AppPaths.MY_MUSIC_DIR, ".nomedia").isFile());
        assertTrue(new File(AppPaths.ADD_MUSIC_DIR, ".nomedia").isFile());

        // The first tap only downloads: afterwards the progress ring is hidden, its progress is
        // above 1, and the player is not playing.
        tap(calm, 1);
        until("the track downloaded", loaded(calm, 1, audio, breeze.length()));
        assertArrayEquals(Files.readAllBytes(breeze.toPath()), Files.readAllBytes(audio.toPath()));
        View ring = calm.getChildAt(1).findViewById(R.id.tpv_music_loader_progress);
        assertEquals(View.INVISIBLE, ring.getVisibility());
        assertTrue((int) ReflectionHelpers.getField(ring, "progress") > 1);
        MediaPlayer player = ReflectionHelpers.getField(picker, "mediaPlayer");
        assertFalse(player.isPlaying());

        // ShadowMediaPlayer needs media info, here 2000 ms long with no preparing delay,
        // registered for a path before it can play it. It is registered only after the download,
        // for the second tap.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        tap(calm, 1);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(View.VISIBLE, calm.getChildAt(1).findViewById(R.id.animationplaying).getVisibility());

        // Tapping the "No music" row stops playback and hides the playing animation on the track's
        // row.
        tap(calm, 0);
        assertFalse(player.isPlaying());
        assertEquals(View.GONE, calm.getChildAt(1).findViewById(R.id.animationplaying).getVisibility());
    }

    @Test
    public void aTrackWhoseUrlFailsComesFromItsBakurl() throws Exception {
        // Builds a data folder with only the server properties and one track under tracks/Rain.
        // The cached url names gone.aac, which is not in it, so the bytes can only come through
        // bakurl.
        File data = temp.newFolder("data");
        Files.copy(new File(DATA, "server.properties").toPath(), new File(data, "server.properties").toPath());
        File rain = new File(data, "tracks/Rain/audio.aac");
        assertTrue(rain.getParentFile().mkdirs());
        Files.copy(new File(DATA, "music/Calm/Breeze/audio.aac").toPath(), rain.toPath());
        server.serve(data);
        cache("Old", "Rain", "http://www.videotool.example/files/tracks/Rain/gone.aac",
                "http://www.videotool.example/bak/tracks/Rain/audio.aac");
        MusicSelectActivity picker = open();
        until("the cached categories", () -> tabs(picker).equals(Arrays.asList("Old")));
        ListView old = page(picker, 0);

        tap(old, 1);
        File audio = new File(AppPaths.MY_MUSIC_DIR, "Rain/audio.aac");
        until("the track downloaded", loaded(old, 1, audio, rain.length()));
        assertArrayEquals(Files.readAllBytes(rain.toPath()), Files.readAllBytes(audio.toPath()));
    }

    @Test
    public void aDownloadCutOffMidwayLeavesTheTrackNotLoaded() throws Exception {
        cache("Old", "Rain", "http://www.videotool.example/files/Rain/audio.aac", "");
        // every answer promises 100000 bytes and the connection ends after 1000
        try (ServerSocket cut = new ServerSocket(0)) {
            new Thread(() -> {
                while (true) {
                    try (Socket call = cut.accept()) {
                        // One read takes in the request, up to 8192 bytes, before the answer is
                        // written.
                        call.getInputStream().read(new byte[8192]);
                        call.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes("UTF-8"));
                        call.getOutputStream().write(new byte[1000]);
                    } catch (IOException e) {
                        return;
                    }
                }
            }).start();
            // TestServer.proxy is given this socket's port before the picker opens, so the tap's
            // download meets the cut-off answer.
            TestServer.proxy(cut.getLocalPort());
            MusicSelectActivity picker = open();
            until("the cached categories", () -> tabs(picker).equals(Arrays.asList("Old")));
            tap(page(picker, 0), 1);
            // The download is over once the client's dispatcher has no running calls.
            until("the download over", () -> HttpClients.getClient().getDispatcher().getRunningCallCount() == 0);
            // the failure's message to the list may come after until's last idle
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(track(page(picker, 0), 1).isloaded());
            // unchecked, so it is not downloaded again until tapped
            assertFalse(page(picker, 0).isItemChecked(1));
        }
    }

    @Test
    public void aRowScrolledInWhereNoMusicWasShowsItsAuthor() throws Exception {
        StringBuilder tracks = new StringBuilder();
        // Thirty tracks are enough to make the list scroll. Their urls are empty, and calls are
        // held with no server served, so nothing replaces this cache during the test.
        for (int i = 1; i <= 30; i++) {
            tracks.append(i == 1 ? "" : ",").append("{\"title\":\"T" + i + "\",\"author\":\"Me\",\"url\":\"\",\"bakurl\":\"\"}");
        }
        Files.write(new File(AppPaths.ROOT_DIR, "classifymusic.dat").toPath(),
                ("{\"code\":200,\"data\":[{\"cid\":\"1\",\"cname\":\"Long\",\"list\":[" + tracks + "]}]}").getBytes("UTF-8"));
        hold();
        ListView list = page(open(), 0);
        View noMusic = list.getChildAt(0);
        assertEquals(View.GONE, noMusic.findViewById(R.id.tv_music_detail_author).getVisibility());

        // the "No music" row scrolls off the top and its view comes back as the next row below
        list.scrollListBy(noMusic.getHeight() + 1);
        assertSame(noMusic, list.getChildAt(list.getChildCount() - 1));
        assertEquals(View.VISIBLE, noMusic.findViewById(R.id.tv_music_detail_author).getVisibility());
        assertEquals("Me", ((TextView) noMusic.findViewById(R.id.tv_music_detail_author)).getText().toString());
    }

    @Test
    public void okCopiesTheChosenTrackAndReturnsIt() throws Exception {
        server.serve(DATA);
        // Dawn is placed under MY_MUSIC_DIR beforehand so it already counts as downloaded, and its
        // media info is registered so the tap plays it.
        File dawn = new File(AppPaths.MY_MUSIC_DIR, "Dawn/audio.aac");
        assertTrue(dawn.getParentFile().mkdirs());
        Files.copy(new File(DATA, "music/Calm/Dawn/audio.aac").toPath(), dawn.toPath());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dawn.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MusicSelectActivity picker = open();
        until("the server's categories", netLoaded(picker));

        // Row 2 is Dawn: row 0 is "No music" and row 1 is Breeze.
        tap(page(picker, 0), 2);
        picker.findViewById(R.id.iv_video_edit_ok).performClick();

        File copy = new File(AppPaths.ADD_MUSIC_DIR, "Dawn/audio.aac");
        assertArrayEquals(Files.readAllBytes(dawn.toPath()), Files.readAllBytes(copy.toPath()));
        assertTrue(picker.isFinishing());
        // OK finishes with RESULT_CANCELED, yet the intent carries the copy's folder under
        // "muiscdir" and the track's artwork url under "coverurl".
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(copy.getParent(), result.getStringExtra("muiscdir"));
        assertEquals("http://www.videotool.example/files/music/Calm/Dawn/artwork.png", result.getStringExtra("coverurl"));
    }

    @Test
    public void okWithNothingChosenAndBackReturnNoTrack() throws Exception {
        MusicSelectActivity picker = open();
        // With nothing chosen, OK gives RESULT_CANCELED, an empty "muiscdir" and no "coverurl".
        picker.findViewById(R.id.iv_video_edit_ok).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertEquals("", shadowOf(picker).getResultIntent().getStringExtra("muiscdir"));
        assertFalse(shadowOf(picker).getResultIntent().hasExtra("coverurl"));

        picker = open();
        // Back gives RESULT_OK with an intent that has no extras at all.
        picker.findViewById(R.id.iv_video_edit_back).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(null, shadowOf(picker).getResultIntent().getExtras());
    }
}
