/*
 * Tells from a file's name alone whether it is video or sound; the file itself is never opened.
 */
package com.example.lansongeditordemo;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The file explorer's check of which files it can open: only this part of the screen is in the
 * app, for FileListAdapter's icons.
 */
public class FileExplorerActivity {

    private static final List<String> MEDIA_SUFFIXES = Arrays.asList("mp4", "3gp", "mov", "mkv", "avi", "flv", "ts",
            "webm", "m4v", "mp3", "aac", "m4a", "wav", "ogg");

    /**
     * True for a video or sound file, told by its name's suffix.
     */
    public static boolean isMediaFile(File file) {
        String name = file.getName();
        // lastIndexOf takes the last dot, so clip.final.MP4 gives MP4, which is lowered to mp4; a
        // name with no dot, or one ending in a dot, is never media.
        int dot = name.lastIndexOf('.');
        return dot >= 0 && MEDIA_SUFFIXES.contains(name.substring(dot + 1).toLowerCase(Locale.US));
    }
}
