/*
 * Mixes several audio tracks into one main track and encodes the result as AAC. A caller first
 * registers the main track with pushMainAudioSprite. It then adds sub-tracks with
 * pushSubAudioSprite, each carrying the millisecond offset where it should start, and finally
 * calls executeAudioMix. Mixing rewrites the main sprite's PCM file in place: for each sub-track,
 * a fragment of the main PCM is mixed with the sub PCM and spliced back at the offset, and the
 * main pcmPath is swapped to the new file. release frees the sprites.
 */
package com.lansosdk.box;

import android.content.Context;
import android.util.Log;

import com.lansosdk.videoeditor.SDKDir;
import com.lansosdk.videoeditor.SDKFileUtils;
import com.lansosdk.videoeditor.VideoEditor;

import java.io.File;
import java.util.ArrayList;

public class AudioMixManager {
    private static final String TAG = "MediaPoolView";
    private static final boolean VERBOSE = true;

    private Context mContext;

    /**
     * Target of every mix; its pcmPath changes after each successful merge, so it always points at
     * the latest mixed PCM.
     */
    private AudioSprite2 mainPcmSprite;
    /**
     * Sub-tracks are mixed in insertion order; additions lock on the list itself.
     */
    private ArrayList<AudioSprite2> mAudioArray;

    public AudioMixManager(Context context){
        mContext = context;
        mAudioArray = new ArrayList<AudioSprite2>();
    }

    /**
     * Builds the sprite as the main track (the true flag) and keeps it only when it reports
     * support; otherwise it is released and null is returned, and any earlier main sprite stays in
     * place.
     */
    public AudioSprite2 pushMainAudioSprite(String path, final int sampleRate, final int channels, final int durationMs, boolean trancodePcm)
    {
        AudioSprite2 audioSprite = null;

        audioSprite = new AudioSprite2(path, sampleRate, channels, durationMs, true, trancodePcm);

        if(audioSprite.isSupport()){
            mainPcmSprite = audioSprite;
        }else{
            audioSprite.release();
            audioSprite = null;
        }

        return audioSprite;
    }
    public AudioSprite2 pushSubAudioSprite(String path, final int sampleRate, final int channels,
                                                 final int durationMs, boolean transcodePcm, int startMixTimeMs)
    {
        AudioSprite2 audioSprite = null;
        // Sub-tracks need a main track to mix into, so they are refused until pushMainAudioSprite
        // has succeeded.
        if(mainPcmSprite==null){
            if(VERBOSE){
                Log.e(TAG,"main pcm sprite is null. cannot push sub sprite");
            }
            return null;
        }

        audioSprite = new AudioSprite2(path, sampleRate, channels, durationMs, false, transcodePcm);

        // Offset into the main track, in milliseconds, where this sub-track will be spliced.
        audioSprite.startMixTimeMs  = startMixTimeMs;

        if(audioSprite.isSupport()){
            synchronized (mAudioArray){
                mAudioArray.add(audioSprite);
            }
        }else{
            audioSprite.release();
            audioSprite = null;
        }

        return audioSprite;
    }

    public String executeAudioMix(){
        String  outPcm;
        // Returns null when there is no main track or no sub-track, so nothing is encoded.
        if(mAudioArray.size()>0 && mainPcmSprite!=null){
            for(AudioSprite2  sprite:mAudioArray){  //在主音频上进行混音.
                    //如果子音频的时间 比主音频的时间长， 则不混音了.
                twoAudioMix(mainPcmSprite,sprite);
            }

            //把混音后的结果转为aac格式.其他默认格式,不再重新转一次,
            outPcm= SDKFileUtils.createFile(SDKDir.TMP_DIR,".aac");

            // The end argument is durationMs/1000 in whole seconds by integer division, so 12500
            // ms gives 12; the last argument is the bitrate, 64000.
            AudioEncodeDecode.encodePcmData(mainPcmSprite.pcmPath,outPcm,0,
                (mainPcmSprite.durationMs/1000),mainPcmSprite.sampleRate, mainPcmSprite.channels, 64000);
        }else{
            outPcm=null;
        }

        return outPcm;
    }
    private void twoAudioMix(AudioSprite2 mainAudio, AudioSprite2 subAudio)
    {
        String mixPcm;

            // Mixing happens only when the main track is strictly longer, so a sub-track of equal
            // duration is skipped as well.
            if(mainAudio.durationMs>(subAudio.durationMs)){
                // Cuts the span of main PCM that the sub-track will cover, so an offset of 2000
                // and a duration of 3000 give 2000 to 5000 ms.
                mixPcm = mainAudio.getPcmFragment(subAudio.startMixTimeMs,(subAudio.startMixTimeMs+subAudio.durationMs));
                if(mixPcm !=null){  //子音频是全程, 并且主音频比子音频长.

                    String  mixPcmPath= SDKFileUtils.createFile(SDKDir.TMP_DIR,".pcm");
                    new VideoEditor().executePcmMix(mixPcm,mainAudio.sampleRate, mainAudio.channels,
                            subAudio.pcmPath,  subAudio.sampleRate,  subAudio.channels,
                            1.0f,1.0f,mixPcmPath);

                    if(SDKFileUtils.fileExist(mixPcmPath)){
                        //原始的主PCM文件, 被混音完成的文件替换,
                        //注意:这里替换时,都是2个声道;
                        String tempDestPcm = SDKFileUtils.createFile(SDKDir.TMP_DIR,".pcm");
                        // Splices the mixed fragment back into the full main PCM at the sub-track
                        // offset, writing a new file rather than altering the original.
                        VideoEditor.audioPcmReplace(mainAudio.pcmPath,mixPcmPath,mainAudio.sampleRate,mainAudio.channels,
                                2,subAudio.startMixTimeMs,tempDestPcm);

                        SDKFileUtils.deleteFile(mixPcmPath);

                        // The splice must not change the length. Only then is the old main PCM
                        // deleted and replaced; otherwise the old file and path are kept.
                        if(SDKFileUtils.equalSize(mainAudio.pcmPath,tempDestPcm)){
                            SDKFileUtils.deleteFile(mainAudio.pcmPath);
                            mainAudio.pcmPath = tempDestPcm;       //把主音频替换为输出的文件.

                            if(VERBOSE){
                                Log.i(TAG,"subPcm mix success .....pcm:"+subAudio.pcmPath);
                            }
                        }else{
                            if(VERBOSE){
                                Log.e(TAG,"two Audio mix is failed, size is not equal!!!"+(new File(tempDestPcm).length()));
                            }
                        }
                    }else{
                        if(VERBOSE){
                            Log.e(TAG,"mix pcm error. file not exist!");
                        }
                    }
                }else{
                    if(VERBOSE){
                        Log.e(TAG,"main pcm get pcm fragment is failed!");
                    }
                }
            }
    }

    /**
     * Releases each sub-sprite, then the main sprite, and clears the main reference so later sub
     * pushes are refused.
     */
    public void release()
    {
        for(AudioSprite2 sprite:mAudioArray){
            sprite.release();
        }
        if(mainPcmSprite!=null){
            mainPcmSprite.release();
            mainPcmSprite = null;
        }
    }
}
