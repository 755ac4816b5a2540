/*
 * Every list parser goes through parse, which picks the array, and readAll, which applies one Item
 * reader to each object. Readers use getString for keys an entry cannot lack and optString for the
 * rest. One failed key anywhere throws out of readAll and parse catches it, so a single bad entry
 * empties the whole list. The file helpers read and write cache text as UTF-8; a missing or
 * unreadable file reads as "", which every parser then turns into an empty list or null.
 */
package com.mivevik.videoediting.util;

import android.util.Log;

import com.mivevik.videoediting.entites.AccessToken;
import com.mivevik.videoediting.entites.MusicClassifyBean;
import com.mivevik.videoediting.entites.RecommendMusicBean;
import com.mivevik.videoediting.entites.SceneItemBean;
import com.mivevik.videoediting.entites.StikcerClassifyBean;
import com.mivevik.videoediting.entites.VideoEditFilterBean;
import com.mivevik.videoediting.entites.VideoEditFontBean;
import com.mivevik.videoediting.entites.VideoEditMusicBean;
import com.mivevik.videoediting.entites.VideoEditSceneBean;
import com.mivevik.videoediting.entites.VideoEditStickerBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Turns the bundled asset lists (JSON arrays), the content server's answers ({"code": ...,
 * "data": [...]}) and their cached copies into the entites beans; JSON keys are the beans' field
 * names. List parsers never return null: JSON that does not parse gives an empty list. Cache
 * files live in AppPaths.ROOT_DIR.
 */
public class DataParser {

    private static final String TAG = "DataParser";

    /** Reads one bean from one JSON object. */
    private interface Item<T> {
        /**
         * Throws JSONException when a required key is missing or has the wrong type; the caller's
         * catch turns that into an empty list.
         */
        T read(JSONObject o) throws JSONException;
    }

    /**
     * title and url must be present; artworkurl and bakurl default to "" when absent.
     */
    private static final Item<VideoEditMusicBean> MUSIC = new Item<VideoEditMusicBean>() {
        @Override
        public VideoEditMusicBean read(JSONObject o) throws JSONException {
            VideoEditMusicBean<String> music = new VideoEditMusicBean<>(o.getString("title"), o.getString("url"));
            music.setArtworkurl(o.optString("artworkurl"));
            music.setBakurl(o.optString("bakurl"));
            return music;
        }
    };

    /**
     * title, thumb and url are all required; the bean is filled through setters.
     */
    private static final Item<VideoEditSceneBean> SCENE = new Item<VideoEditSceneBean>() {
        @Override
        public VideoEditSceneBean read(JSONObject o) throws JSONException {
            VideoEditSceneBean scene = new VideoEditSceneBean();
            scene.setTitle(o.getString("title"));
            scene.setThumb(o.getString("thumb"));
            scene.setUrl(o.getString("url"));
            return scene;
        }
    };

    /**
     * Same three required keys as SCENE; any one missing fails the list.
     */
    private static final Item<VideoEditStickerBean> STICKER = new Item<VideoEditStickerBean>() {
        @Override
        public VideoEditStickerBean read(JSONObject o) throws JSONException {
            VideoEditStickerBean sticker = new VideoEditStickerBean();
            sticker.setTitle(o.getString("title"));
            sticker.setThumb(o.getString("thumb"));
            sticker.setUrl(o.getString("url"));
            return sticker;
        }
    };

    /**
     * Only url and title are required, and every other string defaults to "". The two boolean
     * arguments are always true and false.
     */
    private static final Item<RecommendMusicBean> RECOMMEND_MUSIC = new Item<RecommendMusicBean>() {
        @Override
        public RecommendMusicBean read(JSONObject o) throws JSONException {
            return new RecommendMusicBean(o.getString("url"), o.optString("author"), o.getString("title"),
                    o.optString("duration"), true, false, o.optString("bakurl"), o.optString("artworkurl"),
                    o.optString("cname"), o.optString("cid"));
        }
    };

    /**
     * Stops at the first entry that fails and throws rather than skipping it, so the list is never
     * partly filled.
     */
    private static <T> ArrayList<T> readAll(JSONArray array, Item<T> item) throws JSONException {
        ArrayList<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(item.read(array.getJSONObject(i)));
        }
        return list;
    }

    /**
     * fromData: json is a server answer with the list under "data"; else json is the list.
     */
    private static <T> ArrayList<T> parse(String json, boolean fromData, Item<T> item) {
        try {
            // With fromData, {"code":0,"data":[{...},{...}]} yields two beans and the code is
            // never looked at; for a bare list, [] yields an empty list.
            return readAll(fromData ? new JSONObject(json).getJSONArray("data") : new JSONArray(json), item);
        } catch (JSONException e) {
            Log.w(TAG, "list does not parse", e);
            // A fresh empty list each time, so callers can add to it.
            return new ArrayList<>();
        }
    }

    public static ArrayList<VideoEditFilterBean> parseFilterList(String json) {
        return parse(json, false, new Item<VideoEditFilterBean>() {
            @Override
            public VideoEditFilterBean read(JSONObject o) throws JSONException {
                // index must be an integer or a numeric string, or the whole list fails.
                return new VideoEditFilterBean<>(o.getString("resourceUrl"), o.getInt("index"), o.getString("name"));
            }
        });
    }

    public static ArrayList<VideoEditMusicBean> parseMusicList(String json) {
        return parse(json, false, MUSIC);
    }

    public static ArrayList<VideoEditSceneBean> parseSceneList(String json) {
        return parse(json, false, SCENE);
    }

    public static ArrayList<VideoEditStickerBean> parseStickerList(String json) {
        return parse(json, false, STICKER);
    }

    public static ArrayList<VideoEditFontBean> parseFontList(String json) {
        return parse(json, false, new Item<VideoEditFontBean>() {
            @Override
            public VideoEditFontBean read(JSONObject o) throws JSONException {
                VideoEditFontBean font = new VideoEditFontBean();
                font.setName(o.getString("name"));
                font.setPath(o.getString("path"));
                return font;
            }
        });
    }

    /**
     * The FromData variants differ only in reading the array under "data".
     */
    public static ArrayList<VideoEditSceneBean> parseSceneListFromData(String json) {
        return parse(json, true, SCENE);
    }

    public static ArrayList<VideoEditMusicBean> parseMusicListFromData(String json) {
        return parse(json, true, MUSIC);
    }

    public static ArrayList<StikcerClassifyBean> parseStickerClassifyList(String json) {
        return parse(json, true, new Item<StikcerClassifyBean>() {
            @Override
            public StikcerClassifyBean read(JSONObject o) throws JSONException {
                StikcerClassifyBean classify = new StikcerClassifyBean();
                classify.setCid(o.getString("cid"));
                classify.setCname(o.getString("cname"));
                // The nested list uses readAll directly, so a bad sticker throws up through this
                // reader and empties the outer list too.
                classify.setStickerlist(readAll(o.getJSONArray("list"), STICKER));
                return classify;
            }
        });
    }

    public static ArrayList<MusicClassifyBean> parseMusicClassifyList(String json) {
        return parse(json, true, new Item<MusicClassifyBean>() {
            @Override
            public MusicClassifyBean read(JSONObject o) throws JSONException {
                MusicClassifyBean classify = new MusicClassifyBean();
                classify.setCid(o.getString("cid"));
                classify.setCname(o.getString("cname"));
                // Songs in a category use the RECOMMEND_MUSIC reader, not MUSIC, so only url and
                // title are required there.
                classify.setMusiclist(readAll(o.getJSONArray("list"), RECOMMEND_MUSIC));
                return classify;
            }
        });
    }

    /**
     * The token of a gettoken answer, or null when the answer holds none.
     */
    public static AccessToken parseAccessToken(String json) {
        try {
            JSONObject o = new JSONObject(json);
            // optString gives "" for a missing key, so an absent token and an empty one both
            // return null.
            String token = o.optString("access_token");
            if (token.isEmpty()) {
                return null;
            }
            AccessToken accessToken = new AccessToken();
            accessToken.setAccess_token(token);
            // A missing lifetime becomes 0 rather than failing the parse.
            accessToken.setExpires_in(o.optLong("expires_in"));
            return accessToken;
        } catch (JSONException e) {
            Log.w(TAG, "token does not parse", e);
            return null;
        }
    }

    /**
     * An MV folder's mvitemjson: the names of its audio and video files; null if it does not parse.
     */
    public static SceneItemBean parseSceneItem(String json) {
        try {
            JSONObject o = new JSONObject(json);
            SceneItemBean item = new SceneItemBean();
            // Both names are required; if either is missing the result is null, so callers must
            // check.
            item.setAudioname(o.getString("audioname"));
            item.setVideoname(o.getString("videoname"));
            return item;
        } catch (JSONException e) {
            Log.w(TAG, "scene item does not parse", e);
            return null;
        }
    }

    /**
     * The file's text (UTF-8), or "" when it cannot be read.
     */
    public static String readFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read returns -1 at end of file; each pass copies only the n bytes just read.
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            // Decoding once, after the whole file is in memory, keeps a multi-byte character from
            // being cut at a buffer edge.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + path);
            // A missing cache file thus reads as "", which JSON parsing rejects, so the list
            // parsers return an empty list and the others return null.
            return "";
        }
    }

    public static String readCacheFile(String name) {
        // name is appended to ROOT_DIR as given, with no separator added.
        return readFile(AppPaths.ROOT_DIR + name);
    }

    /**
     * Writes json to the cache file name on a thread of its own.
     */
    public static void writeCacheFileAsync(final String json, final String name) {
        // The method returns before the file is written, and two writes to one name run in no set
        // order, so a read right after may see old content or none.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(AppPaths.ROOT_DIR + name);
                // Creates ROOT_DIR and any folder in name when missing, since FileOutputStream
                // will not.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // UTF-8 matches what readFile decodes.
                    out.write(json.getBytes("UTF-8"));
                } catch (IOException e) {
                    // A failed write is only logged; the caller is never told.
                    Log.e(TAG, "cannot write " + file, e);
                }
            }
        }).start();
    }
}
