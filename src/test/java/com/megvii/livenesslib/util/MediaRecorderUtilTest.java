package com.megvii.livenesslib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MediaRecorderUtilTest {

    @Test
    public void recordsVideoToAFileAndStops() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(10, 2, 2, 2, 1000, 30, 1280, 720, 2, 64000, 44100, 1));
        Camera camera = Camera.open(0);
        MediaRecorderUtil util = new MediaRecorderUtil(camera, 1280, 720);

        assertTrue(util.prepareVideoRecorder(RuntimeEnvironment.getApplication(), 90));
        util.start();
        MediaRecorder recorder = ReflectionHelpers.getField(util, "recorder");
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        util.stop();

        File file = new File((String) ReflectionHelpers.getField(util, "videoPath"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "zzImages"), file.getParentFile());
        assertTrue(file.getName().endsWith(".mp4"));
        assertEquals(file.getPath(), shadow.getOutputPath());
        assertEquals(MediaRecorder.VideoSource.CAMERA, shadow.getVideoSource());
        assertTrue(file.getParentFile().isDirectory());
    }
}
