/*
 * Records camera frames and microphone audio into an MP4 file, using a Camera the caller has
 * already opened. The intended order is: construct, call prepareVideoRecorder, call start and
 * later stop, then call releaseMediaRecorder. prepareVideoRecorder unlocks the camera and hands it
 * to the recorder. releaseMediaRecorder locks the camera again and drops both the recorder and
 * camera references, so an instance cannot be prepared a second time.
 */
package com.megvii.livenesslib.util;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class MediaRecorderUtil {

    private Camera camera;
    private MediaRecorder recorder;
    private int width;
    private int height;
    /**
     * Absolute path of the file chosen by the last prepareVideoRecorder; releaseMediaRecorder
     * resets it to null.
     */
    private String videoPath;

    public MediaRecorderUtil(Camera camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        recorder = new MediaRecorder();
    }

    public void start() {
        // After releaseMediaRecorder the recorder is null, so start does nothing instead of
        // throwing.
        if (recorder != null) {
            recorder.start();
        }
    }

    /**
     * Same guard as start: stop does nothing once the recorder has been released.
     */
    public void stop() {
        if (recorder != null) {
            recorder.stop();
        }
    }

    /**
     * 设置音频、视频 的录制和编码格式、编码
     * 设置输出文件
     */
    public boolean prepareVideoRecorder(Context context, int degrees) {
        // Step 1: Unlock and set camera to MediaRecorder
        camera.unlock();
        // The camera has to be unlocked before setCamera so the recorder can drive it;
        // releaseMediaRecorder locks it again.
        recorder.setCamera(camera);
        recorder.setOrientationHint(degrees);
        // Step 2: Set sources
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // Both sources are set before setProfile because MediaRecorder takes the output format and
        // encoders from the profile only after the sources are known.
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // Step 3: Set a CamcorderProfile
        CamcorderProfile mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        // The high-quality profile serves only as a template; its frame size, container, codecs
        // and bit rates are overwritten here.
        mProfile.videoFrameWidth = width;
        mProfile.videoFrameHeight = height;
        mProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
        mProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
        mProfile.audioCodec = MediaRecorder.AudioEncoder.AAC;
        // 800 * 1024 = 819,200 bit/s for video and 64 * 1024 = 65,536 bit/s for audio.
        mProfile.videoBitRate = 800 * 1024;
        mProfile.audioBitRate = 64 * 1024;
        recorder.setProfile(mProfile);
        recorder.setVideoFrameRate(30);
        recorder.setCaptureRate(30);
        recorder.setVideoSize(640, 480);
        // Step 4: Set output file
        File dirFile = new File(Environment.getExternalStorageDirectory(), "zzImages");
        // Creates the output folder, including any missing parents, the first time a recording is
        // prepared.
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // Naming the file after the current time in milliseconds gives each recording its own
        // file, as in "<millis>.mp4".
        File videoFile = new File(dirFile, System.currentTimeMillis() + ".mp4");
        videoPath = videoFile.getAbsolutePath();
        Log.w("FIL_MESSAGE","videoPath: "+videoPath);

        recorder.setOutputFile(videoPath);
        // Step 5: Prepare configured MediaRecorder
        try {
            // If prepare fails, the recorder is released, which also locks the camera and clears
            // both references, and the caller gets false.
            recorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            releaseMediaRecorder();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            releaseMediaRecorder();
            return false;
        }
        return true;
    }

    public void releaseMediaRecorder() {
        videoPath = null;
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
            // Locking returns control of the camera to the app after the recorder has used it; the
            // camera is then dropped, so this block runs only once.
            camera.lock();
            camera = null;
        }
    }
}
