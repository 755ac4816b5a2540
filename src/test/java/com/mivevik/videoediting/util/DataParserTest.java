/*
 * Feeds DataParser hand-written server answers and checks the beans it builds. Broken or refused
 * answers must give empty lists or null rather than throwing, and a cache file written on a
 * background thread must read back. Only static methods are called, so the tests share nothing but
 * the cache file.
 */
package com.mivevik.videoediting.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivevik.videoediting.entites.AccessToken;
import com.mivevik.videoediting.entites.MusicClassifyBean;
import com.mivevik.videoediting.entites.RecommendMusicBean;
import com.mivevik.videoediting.entites.StikcerClassifyBean;
import com.mivevik.videoediting.entites.VideoEditStickerBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataParserTest {

    @Test
    public void serverAnswersBecomeBeans() {
        // One category holding one track, with every field the track keeps except duration.
        ArrayList<MusicClassifyBean> music = DataParser.parseMusicClassifyList("{\"code\":200,\"data\":[{\"cid\":\"1\","
                + "\"cname\":\"Calm\",\"list\":[{\"title\":\"Dawn\",\"author\":\"A\",\"url\":\"http://h/a.aac\","
                + "\"bakurl\":\"http://h/b.aac\",\"artworkurl\":\"http://h/a.png\",\"cid\":\"1\",\"cname\":\"Calm\"}]}]}");
        assertEquals("Calm", music.get(0).getCname());
        RecommendMusicBean track = music.get(0).getMusiclist().get(0);
        // All seven track fields are joined with | so that one assertion shows which of them went
        // wrong.
        assertEquals("Dawn|A|http://h/a.aac|http://h/b.aac|http://h/a.png|1|Calm", track.getTitle() + "|" + track.getAuthor()
                + "|" + track.getUrl() + "|" + track.getBakurl() + "|" + track.getArtworkurl() + "|" + track.getCid() + "|" + track.getCname());
        // A field absent from the answer reads as an empty string, not null.
        assertEquals("", track.getDuration());

        ArrayList<StikcerClassifyBean> stickers = DataParser.parseStickerClassifyList("{\"code\":200,\"data\":[{\"cid\":\"2\","
                + "\"cname\":\"Signs\",\"list\":[{\"title\":\"Plus\",\"thumb\":\"http://h/p.png\",\"url\":\"http://h/p.zip\"}]}]}");
        VideoEditStickerBean sticker = stickers.get(0).getStickerlist().get(0);
        assertEquals("Signs Plus http://h/p.png http://h/p.zip", stickers.get(0).getCname() + " " + sticker.getTitle()
                + " " + sticker.getThumb() + " " + sticker.getUrl());
    }

    @Test
    public void brokenJsonGivesEmptyListsNotNull() {
        // The four failures are nothing at all, a success whose item lacks the other fields, an
        // error code without data, and JSON cut off mid-object.
        String[] broken = {"", "{\"code\":200,\"data\":[{\"title\":\"x\"}]}", "{\"code\":119}", "[{"};
        for (String json : broken) {
            List<?>[] lists = {DataParser.parseFilterList(json), DataParser.parseMusicList(json),
                    DataParser.parseSceneList(json), DataParser.parseStickerList(json), DataParser.parseFontList(json),
                    DataParser.parseSceneListFromData(json), DataParser.parseMusicListFromData(json),
                    DataParser.parseStickerClassifyList(json), DataParser.parseMusicClassifyList(json)};
            for (List<?> list : lists) {
                // isEmpty also proves each parser returned a list, since a null would throw here;
                // the input is the message, so a failing case is named.
                assertTrue(json, list.isEmpty());
            }
        }
    }

    @Test
    public void accessTokenOnlyWhenTheAnswerHoldsOne() {
        AccessToken token = DataParser.parseAccessToken("{\"code\":200,\"access_token\":\"abc\",\"expires_in\":7200}");
        assertEquals("abc", token.getAccess_token());
        assertEquals(7200, token.getExpires_in());
        // An error code with a message and text that is not JSON both give null, neither a token
        // nor an exception.
        assertNull(DataParser.parseAccessToken("{\"code\":101,\"msg\":\"unknown appid or secret\"}"));
        assertNull(DataParser.parseAccessToken("<html>"));
    }

    @Test
    public void sceneItemNeedsBothNames() {
        assertEquals("video.ts", DataParser.parseSceneItem("{\"audioname\":\"audio.aac\",\"videoname\":\"video.ts\"}").getVideoname());
        assertNull(DataParser.parseSceneItem("{\"audioname\":\"audio.aac\"}"));
        // readFile on a missing path must return something that parseSceneItem takes without
        // throwing, and that also gives null.
        assertNull(DataParser.parseSceneItem(DataParser.readFile("/no/such/mvitemjson")));
    }

    @Test
    public void cacheFileIsWrittenOffThreadAndReadBack() throws InterruptedException {
        DataParser.writeCacheFileAsync("{\"code\":200,\"data\":[]}", "sticker.dat");
        // The write happens on another thread, so the test polls every 20 ms for up to 5 seconds
        // while readCacheFile still gives an empty string; the final assertion fails if the
        // content never arrives.
        long end = System.currentTimeMillis() + 5000;
        while (DataParser.readCacheFile("sticker.dat").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("{\"code\":200,\"data\":[]}", DataParser.readCacheFile("sticker.dat"));
    }
}
