/*
 * Loads each asset list the app ships (filters, music, scenes, stickers and fonts) through
 * AssetLoader, then opens every file their entries point to. Pictures go through the image helper,
 * sounds and fonts through the AssetManager, and scene folders are copied out and the copy is
 * parsed. The list sizes are pinned, so adding or removing an entry in a shipped list means
 * changing its count here.
 */
package com.mivevik.videoediting.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.mivevik.videoediting.entites.SceneItemBean;
import com.mivevik.videoediting.entites.VideoEditFilterBean;
import com.mivevik.videoediting.entites.VideoEditFontBean;
import com.mivevik.videoediting.entites.VideoEditMusicBean;
import com.mivevik.videoediting.entites.VideoEditSceneBean;
import com.mivevik.videoediting.entites.VideoEditStickerBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Each shipped asset list loads, and the files its entries name open as the editor opens them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssetLoaderTest {

    /**
     * Gives each run a fresh folder for the copied scene folders, which JUnit deletes after the
     * test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Fails, with the path as its message, unless the asset decodes to a bitmap at least one pixel
     * wide, so a missing file and an undecodable one both fail here.
     */
    private void image(String path) {
        Bitmap bitmap = AssetLoader.loadBitmap(path, context);
        assertNotNull(path, bitmap);
        assertTrue(path, bitmap.getWidth() > 0);
    }

    @Test
    public void everyShippedListLoadsWithItsFiles() throws IOException {
        AssetManager assets = context.getAssets();
        List<VideoEditFilterBean> filters = AssetLoader.loadFilters("Mideo/filter/filterjson", context);
        assertEquals(4, filters.size());
        for (int i = 0; i < filters.size(); i++) {
            image((String) filters.get(i).getResourceUrl());
        }
        List<VideoEditMusicBean> musics = AssetLoader.loadMusics("Mideo/music/musicjson", context);
        assertEquals(2, musics.size());
        for (VideoEditMusicBean music : musics) {
            // The music folder must hold an audio.aac of more than 1000 bytes, and
            // try-with-resources closes the descriptor even when the assertion fails.
            try (AssetFileDescriptor audio = assets.openFd(music.getUrl() + "/audio.aac")) {
                assertTrue(audio.getLength() > 1000);
            }
            image(music.getUrl() + "/icon_without_name.png");
        }
        List<VideoEditSceneBean> scenes = AssetLoader.loadScenes("Mideo/scene/scenejson", context);
        assertEquals(2, scenes.size());
        for (VideoEditSceneBean scene : scenes) {
            image(scene.getThumb());
            // as VideoEditActivity.prepareSceneFiles does
            File dir = new File(temp.getRoot(), scene.getTitle());
            VideoUtil.copyAssetDir(context, scene.getUrl(), dir.getPath());
            // loadSceneItem works on the copied folder, so this also checks that copyAssetDir
            // brought over what the item needs.
            SceneItemBean item = VideoUtil.loadSceneItem(dir.getPath());
            assertNotNull(scene.getTitle(), item);
            // The copied video.ts named by the parsed item must be as long as the source asset,
            // which is read from src/main/assets relative to the working directory, so the test
            // has to run from the module folder.
            assertEquals(new File("src/main/assets/" + scene.getUrl() + "/video.ts").length(),
                    new File(item.getVideoname()).length());
        }
        List<VideoEditStickerBean> stickers = AssetLoader.loadStickers("Mideo/sticker/stickerjson", context);
        assertEquals(3, stickers.size());
        for (VideoEditStickerBean sticker : stickers) {
            image(sticker.getThumb());
            // Each sticker needs both its thumbnail and the sticker.png inside its folder.
            image(sticker.getUrl() + "/sticker.png");
        }
        List<VideoEditFontBean> fonts = AssetLoader.loadFonts("Mideo/font/fontjson", context);
        assertEquals(2, fonts.size());
        for (VideoEditFontBean font : fonts) {
            image(font.getPath() + "/icon.png");
            // Each font folder must give both its icon and a typeface from font.ttf.
            assertNotNull(Typeface.createFromAsset(assets, font.getPath() + "/font.ttf"));
        }
        // These two pictures belong to no list and are checked by their fixed paths.
        image("Mideo/watermark/mideoshowwater.png");
        image("Mideo/noselmusic.png");
    }
}
