/*
 * prepare blocks while ffprobe runs as a child process. It fills only the first video stream's
 * fields and the first audio codec name, and it returns true when either was found, so a file with
 * sound alone passes with zero width and height.
 */
package com.lansosdk.videoeditor;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the vendor editor's media probe: prepare() reads a file's first video and audio
 * streams with Debian's ffprobe (the binary named by the system property "videoeditor.ffprobe",
 * default "ffprobe").
 */
public class MediaInfo {
    private static final String TAG = "MediaInfo";

    private final String filePath;
    /**
     * Clockwise degrees the video is turned when shown: 0, 90, 180 or 270.
     */
    public int vRotateAngle;
    public int vCodecWidth;
    public int vCodecHeight;
    /**
     * Bits per second of the video stream, or of the whole file where the stream gives none.
     */
    public int vBitRate;
    public float vFrameRate;
    /**
     * ffprobe's name of the audio codec, such as "aac"; null without audio.
     */
    public String aCodecName;

    public MediaInfo(String path) {
        filePath = path;
    }

    /**
     * Reads the fields; false when ffprobe fails or the file has no stream it knows.
     */
    public boolean prepare() {
        try {
            Process process = new ProcessBuilder(System.getProperty("videoeditor.ffprobe", "ffprobe"),
                    "-v", "error", "-of", "json", "-show_streams", "-show_format", filePath).start();
            String out = readAll(process.getInputStream());
            if (process.waitFor() != 0) {
                Log.e(TAG, "ffprobe failed on " + filePath + ": " + readAll(process.getErrorStream()));
                return false;
            }
            JSONObject json = new JSONObject(out);
            JSONArray streams = json.optJSONArray("streams");
            boolean found = false;
            for (int i = 0; streams != null && i < streams.length(); i++) {
                JSONObject stream = streams.getJSONObject(i);
                String type = stream.optString("codec_type");
                if ("video".equals(type) && !found) {
                    found = true;
                    vCodecWidth = stream.optInt("width");
                    vCodecHeight = stream.optInt("height");
                    vBitRate = stream.optInt("bit_rate", json.getJSONObject("format").optInt("bit_rate"));
                    vFrameRate = rate(stream.optString("avg_frame_rate"));
                    vRotateAngle = rotation(stream);
                } else if ("audio".equals(type) && aCodecName == null) {
                    aCodecName = stream.optString("codec_name", null);
                }
            }
            return found || aCodecName != null;
        } catch (IOException | InterruptedException | JSONException e) {
            Log.e(TAG, "cannot probe " + filePath, e);
            return false;
        }
    }

    /**
     * "30000/1001" gives 29.97; "0/0" gives 0.
     */
    private static float rate(String fraction) {
        String[] parts = fraction.split("/");
        float den = parts.length == 2 ? Float.parseFloat(parts[1]) : 1f;
        return den == 0 ? 0 : Float.parseFloat(parts[0]) / den;
    }

    /**
     * ffprobe gives the display matrix's turn counter-clockwise (side data), or the older
     * clockwise "rotate" tag.
     */
    private static int rotation(JSONObject stream) throws JSONException {
        // A rotate tag of -90 gives 270, while a side-data rotation of -90 gives (360 + 90) % 360
        // = 90.
        JSONObject tags = stream.optJSONObject("tags");
        if (tags != null && tags.has("rotate")) {
            return (tags.getInt("rotate") % 360 + 360) % 360;
        }
        JSONArray sideData = stream.optJSONArray("side_data_list");
        for (int i = 0; sideData != null && i < sideData.length(); i++) {
            if (sideData.getJSONObject(i).has("rotation")) {
                return (360 - sideData.getJSONObject(i).getInt("rotation") % 360) % 360;
            }
        }
        return 0;
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Override
    public String toString() {
        return "MediaInfo{" + filePath + ", video " + vCodecWidth + "x" + vCodecHeight + " rotate "
                + vRotateAngle + ", " + vBitRate + " bps, " + vFrameRate + " fps, audio " + aCodecName + "}";
    }
}
