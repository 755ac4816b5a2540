/*
 * Reads files bundled in the app's assets: one method decodes an image, and the others read a
 * whole text asset and hand it to the matching DataParser method to build a list of edit filters,
 * music, scenes, stickers or fonts. The five list loaders share the same read-then-parse steps and
 * differ only in the parser they call. Read failures are printed and turned into a null return
 * rather than thrown, so callers must check for null.
 */
package com.mivevik.videoediting.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mivevik.videoediting.entites.VideoEditFilterBean;
import com.mivevik.videoediting.entites.VideoEditFontBean;
import com.mivevik.videoediting.entites.VideoEditMusicBean;
import com.mivevik.videoediting.entites.VideoEditSceneBean;
import com.mivevik.videoediting.entites.VideoEditStickerBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class AssetLoader {

    /**
     * Returns null when the asset cannot be opened or BitmapFactory cannot decode it; the path is
     * relative to the assets root.
     */
    public static Bitmap loadBitmap(String assetPath, Context context) {
        AssetManager assetManager = context.getResources().getAssets();
        Bitmap bitmap = null;
        try {
            InputStream ims = assetManager.open(assetPath);
            bitmap = BitmapFactory.decodeStream(ims);
            ims.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public static List<VideoEditFilterBean> loadFilters(String assetPath, Context context) {
        String content = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(assetPath));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            // Lines are joined with no separator, so every line break is lost; "a\nb" reaches the
            // parser as "ab".
            while ((line = bufReader.readLine()) != null)
                content += line;
            bufReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty or unopenable asset gives null here, not an empty list; content starts as ""
        // and is only ever appended to, so only the length test matters.
        if (content != null && content.length() > 0) {
            return DataParser.parseFilterList(content);
        }
        return null;
    }

    /**
     * Same steps as loadFilters, parsed by DataParser.parseMusicList.
     */
    public static List<VideoEditMusicBean> loadMusics(String assetPath, Context context) {
        String content = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(assetPath));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null)
                content += line;
            bufReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (content != null && content.length() > 0) {
            return DataParser.parseMusicList(content);
        }
        return null;
    }

    /**
     * Same steps as loadFilters, parsed by DataParser.parseSceneList.
     */
    public static List<VideoEditSceneBean> loadScenes(String assetPath, Context context) {
        String content = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(assetPath));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null)
                content += line;
            bufReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (content != null && content.length() > 0) {
            return DataParser.parseSceneList(content);
        }
        return null;
    }

    /**
     * Same steps as loadFilters, parsed by DataParser.parseStickerList.
     */
    public static List<VideoEditStickerBean> loadStickers(String assetPath, Context context) {
        String content = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(assetPath));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null)
                content += line;
            bufReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (content != null && content.length() > 0) {
            return DataParser.parseStickerList(content);
        }
        return null;
    }

    /**
     * Same steps as loadFilters, parsed by DataParser.parseFontList.
     */
    public static List<VideoEditFontBean> loadFonts(String assetPath, Context context) {
        String content = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(assetPath));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null)
                content += line;
            bufReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (content != null && content.length() > 0) {
            return DataParser.parseFontList(content);
        }
        return null;
    }
}
