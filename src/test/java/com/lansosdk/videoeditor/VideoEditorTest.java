package com.lansosdk.videoeditor;

import static com.mivevik.videoediting.TestMedia.clip;
import static com.mivevik.videoediting.TestMedia.duration;
import static com.mivevik.videoediting.TestMedia.ffmpeg;
import static com.mivevik.videoediting.TestMedia.size;
import static com.mivevik.videoediting.TestMedia.sound;
import static com.mivevik.videoediting.TestMedia.streams;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoEditorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final VideoEditor editor = new VideoEditor();
    private final List<Integer> percents = new ArrayList<Integer>();
    private String withSound;
    private String silent;

    @Before
    public void makeClips() throws Exception {
        withSound = clip(tmp.getRoot(), "sound.mp4", 320, 160, 2, true);
        silent = clip(tmp.getRoot(), "silent.mp4", 160, 120, 2, false);
        editor.setOnProgessListener(new onVideoEditorProgressListener() {
            @Override
            public void onProgress(VideoEditor v, int percent) {
                percents.add(percent);
            }
        });
    }

    private String out(String name) {
        return new File(tmp.getRoot(), name).getPath();
    }

    @Test
    public void clipScreenJobsSquareTheCutAndReportProgress() throws Exception {
        assertEquals(0, editor.executeVideoGaosi(withSound, out("blur.mp4"), "", 0, 90, 0.5f, 1f, 320, 160));
        assertEquals("480x480", size(out("blur.mp4")));
        assertEquals(1.0, duration(out("blur.mp4")), 0.1);
        assertEquals("video,audio", streams(out("blur.mp4")));
        assertTrue(percents.get(percents.size() - 1) >= 90);

        assertEquals(0, editor.executeVideoSalceAndPadding(silent, out("pad.mp4"), "", 0, 270, 0, 1.5f, 160, 120));
        assertEquals("480x480", size(out("pad.mp4")));
        assertEquals(1.5, duration(out("pad.mp4")), 0.1);

        // Scaled by the short side before the quarter turn, so the crop still fits.
        assertEquals(0, editor.executeVideoSalceAndCrop(withSound, out("crop.mp4"), 100, 0, 90, 0, 1f, "-1:480"));
        assertEquals("480x480", size(out("crop.mp4")));
        assertEquals(1.0, duration(out("crop.mp4")), 0.1);
    }

    @Test
    public void picturesFramesAndJoins() throws Exception {
        File album = tmp.newFolder("album");
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120", "-frames:v", "3", "-start_number", "0",
                new File(album, "frame_%03d.jpeg").getPath());
        assertEquals(0, editor.executeConvertPictureToVideo(album.getPath() + "/", "frame", 1.0f, out("album.mp4"), 1000000));
        assertEquals(3.0, duration(out("album.mp4")), 0.1);
        assertTrue(percents.get(percents.size() - 1) >= 90);

        assertEquals(0, VideoEditor.executeH264WrapperMp4(silent, out("wrapped.mp4")));
        assertEquals("video", streams(out("wrapped.mp4")));

        String frames = tmp.newFolder("frames").getPath() + "/";
        assertEquals(0, editor.executeGetSomeFrames(silent, frames, "cover", 2f));
        assertTrue(new File(frames, "cover_001.jpeg").exists());
        assertTrue(new File(frames, "cover_004.jpeg").exists());

        assertEquals(0, editor.executeConvertTsToMp4V1(new String[]{withSound, withSound, withSound}, out("cat.mp4"), 5));
        assertEquals(5.0, duration(out("cat.mp4")), 0.3);
    }

    @Test
    public void soundJobs() throws Exception {
        String music = sound(tmp.getRoot(), "music.aac", 880, 1);
        assertEquals(0, editor.executeConcatAudio(music, 3, out("music3.aac")));
        assertEquals(3.0, duration(out("music3.aac")), 0.3);
        assertEquals(0, editor.executeAudioCutOut(out("music3.aac"), out("cut.aac"), 0.5f, 1.5f));
        assertEquals(1.5, duration(out("cut.aac")), 0.3);

        assertEquals(0, editor.executeDeleteAudio(withSound, out("mute.mp4")));
        assertEquals("video", streams(out("mute.mp4")));
        assertEquals(0, editor.executeDeleteVideo(withSound, out("own.aac")));
        assertEquals("audio", streams(out("own.aac")));

        // Music longer than the video is cut to it, and shorter music is padded.
        assertEquals(0, editor.executeVideoMergeAudio(out("mute.mp4"), out("music3.aac"), out("merged.mp4")));
        assertEquals("video,audio", streams(out("merged.mp4")));
        assertEquals(2.0, duration(out("merged.mp4")), 0.1);
        assertEquals(0, editor.executeVideoMergeAudio(out("mute.mp4"), music, out("padded.mp4"), 0f, 2f));
        assertEquals(2.0, duration(out("padded.mp4")), 0.1);
        assertEquals(0, editor.executeVideoMergeAudio(withSound, "", out("kept.mp4")));
        assertEquals("video,audio", streams(out("kept.mp4")));

        assertEquals(0, editor.executeAudioMix(out("own.aac"), out("music3.aac"), 50, 50, out("mix.aac")));
        assertEquals(2.0, duration(out("mix.aac")), 0.3);
        assertEquals(0, editor.executeAudioMix(out("music3.aac"), "", 50, 50, out("alone.aac")));
        assertEquals(3.0, duration(out("alone.aac")), 0.3);

        assertEquals(0, VideoEditor.encoderAddAudio(withSound, out("mute.mp4"), SDKDir.TMP_DIR, out("render.mp4")));
        assertEquals("video,audio", streams(out("render.mp4")));
        assertEquals(0, VideoEditor.encoderAddAudio(silent, silent, SDKDir.TMP_DIR, out("render2.mp4")));
        assertEquals("video", streams(out("render2.mp4")));
    }

    @Test
    public void missingInputFails() {
        assertTrue(editor.executeDeleteAudio(out("missing.mp4"), out("x.mp4")) < 0);
    }

    @Test
    public void mediaInfoReadsTheStreams() throws Exception {
        MediaInfo info = new MediaInfo(withSound);
        assertTrue(info.prepare());
        assertEquals(320, info.vCodecWidth);
        assertEquals(160, info.vCodecHeight);
        assertEquals(25f, info.vFrameRate, 0.01f);
        assertTrue(info.vBitRate > 0);
        assertEquals("aac", info.aCodecName);
        assertEquals(0, info.vRotateAngle);

        String turned = ffmpeg("-i", silent, "-c", "copy", "-metadata:s:v:0", "rotate=90", out("turned.mp4"));
        MediaInfo turnedInfo = new MediaInfo(turned);
        assertTrue(turnedInfo.prepare());
        assertNull(turnedInfo.aCodecName);
        assertEquals(90, turnedInfo.vRotateAngle % 180);
    }
}
