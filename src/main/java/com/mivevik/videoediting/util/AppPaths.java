/*
 * Builds every working path of the app as static strings under one folder on external storage, and
 * VIDEOTOOL_DIR holds most of the temporary and output media. All values are computed once when
 * the class loads, so a later change of the storage location is not seen. Paths chain by string
 * concatenation: ROOT_DIR is the storage path plus "/VideoEditing/", VIDEOTOOL_DIR adds
 * "videotool/", SEG_DIR adds "seg", and MERGE_FILE ends as
 * ".../VideoEditing/videotool/seg/merge.mp4". Nothing here creates the directories.
 */
package com.mivevik.videoediting.util;

import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * 目录
 */
public class AppPaths {

    /**
     * Parsing the literal "true" makes this always start as true; it is public and not final, so
     * any code may switch it.
     */
    public static boolean debug = Boolean.parseBoolean("true");

    /**
     * Ends with a separator, so names can be appended directly.
     */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getPath() + File.separator + "VideoEditing" + File.separator;

    public static final String CACHE_DIR = ROOT_DIR + "Cache/";

    public static final String LOG_DIR = ROOT_DIR + "Log/";

    public static final String WATER_DIR = ROOT_DIR + "water";

    public static final String STICKER_FILE = ROOT_DIR + "sticker.dat";

    public static final String VIDEOTOOL_DIR = ROOT_DIR + "videotool" + "/";

    /**
     * Unlike most directories here, this one has no trailing slash, so files under it are built
     * with "/" plus the name, as SELECTED_MUSIC_FILE and MERGE_FILE are.
     */
    public static final String SEG_DIR = VIDEOTOOL_DIR + "seg";

    public static final String SELECTED_MUSIC_FILE = SEG_DIR + "/selmusictemp.aac";

    public static final String CLIP_FILE = VIDEOTOOL_DIR + "clip.mp4";

    /**
     * No trailing slash: ALBUM_DIR, DRAFT_DIR and the other slashless directories need "/" before
     * a file name.
     */
    public static final String ALBUM_DIR = VIDEOTOOL_DIR + "album";

    public static final String DRAFT_DIR = VIDEOTOOL_DIR + "draft";

    public static final String COVER_DIR = VIDEOTOOL_DIR + "cover/";

    public static final String COVER_EDIT_DIR = VIDEOTOOL_DIR + "cover_edit/";



    public static final String EDIT_FRAMES_DIR = VIDEOTOOL_DIR + "editframes/";

    public static final String CLIP_TEMP_FILE = VIDEOTOOL_DIR + "cliptemp.mp4";

    public static final String CLIP_DIR = VIDEOTOOL_DIR + "clip/";

    public static final String TEMP1_FILE = VIDEOTOOL_DIR + "temp1.mp4";

    public static final String CAPTURE_MUSIC_FILE = VIDEOTOOL_DIR + "capturemusic.aac";

    public static final String MERGE_FILE = SEG_DIR + "/merge.mp4";

    public static final String PIC_ALBUM_TEMP_FILE = ALBUM_DIR + "/picalbumtemp.mp4";

    public static final String PIC_ALBUM_FILE = ALBUM_DIR + "/picalbum.mp4";



    /**
     * Sits directly under ROOT_DIR, not VIDEOTOOL_DIR, as do VIDEO_DIR and QUPAI_DIR.
     */
    public static final String VIDEOEDIT_DIR = ROOT_DIR + "videoedit/";

    public static final String SCENE_DIR = VIDEOTOOL_DIR + "scene/";

    public static final String STICKER_DIR = VIDEOTOOL_DIR + "sticker/";

    public static final String MUSIC_DIR = VIDEOTOOL_DIR + "musicet/";

    public static final String EDIT_TEMP_FILE = VIDEOTOOL_DIR + "edittemp.mp4";

    public static final String EDIT_TEMPS_FILE = VIDEOTOOL_DIR + "edittemps.mp4";

    public static final String FINISH_FILE = VIDEOTOOL_DIR + "finish.mp4";

    /**
     * Ends in a dot so that a caller appends the extension; "aac" gives
     * ".../videotool/editaudio.aac".
     */
    public static final String EDIT_AUDIO_PREFIX = VIDEOTOOL_DIR + "editaudio.";

    public static final String EDIT_VIDEO_FILE = VIDEOTOOL_DIR + "editvideo.mp4";

    public static final String MIX_AUDIO_FILE = VIDEOTOOL_DIR + "mixaudio.aac";

    public static final String EDIT_ASSET_TEMP_FILE = VIDEOTOOL_DIR + "editassettemp.aac";

    public static final String EDIT_SCENE_CAT_FILE = VIDEOTOOL_DIR + "editscenecat.mp4";

    public static final String EDIT_MUSIC_CAT_FILE = VIDEOTOOL_DIR + "editmusiccat.aac";

    public static final String EDIT_MUSIC_CAT_TMP_FILE = VIDEOTOOL_DIR + "editmusiccattmp.aac";

    public static final String COVER_IMAGE_FILE = VIDEOTOOL_DIR + "cover.jpeg";

    public static final String QUICKPUB_FILE = VIDEOTOOL_DIR + "quickpub.mp4";

    public static final String TEST_IMAGE_FILE = VIDEOTOOL_DIR + "test.jpeg";

    public static final String CONCAT_LIST_FILE = SEG_DIR + "/concat.txt";

    public static final String VIDEO_DIR = ROOT_DIR + "video/";

    public static final String MY_MUSIC_DIR = VIDEOTOOL_DIR + "mymusic";

    public static final String ADD_MUSIC_DIR = VIDEOTOOL_DIR + "addmusic";
    /**
     * qupai
     */
    public static final String QUPAI_DIR = ROOT_DIR + "qupai";

    /**
     * 系统版本号
     */
    public static final int SDK_VERSION = Build.VERSION.SDK_INT;
}
