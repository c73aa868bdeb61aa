/*
 * Plays a beep through a one-stream SoundPool held by a lazily created singleton. Each beep call
 * first installs a load-complete listener, then loads the sound resource again; when loading
 * finishes, the listener plays the sample whose id load stored in mVoiceId, using the volume, loop
 * count and rate that call captured.
 */
package com.cylalix.smartpos.tysmartposapi.inner.helper;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.cylalix.smartpos.tysmartposapi.R;

public class BeeperHelper {

    /**
     * Created once; the Context passed on later getInstance calls is ignored.
     */
    private static BeeperHelper mBeeperHelper;

    private final Context mContext;

    private SoundPool mSoundPool;

    /**
     * Sample id from the latest load, read by whichever listener is installed when loading
     * completes.
     */
    private int mVoiceId;

    private BeeperHelper(Context aContext) {
        this.mContext = aContext;
        if (mSoundPool == null) {
            AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
            // With one stream, at most one beep sounds at a time.
            mSoundPool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(attributes).build();
        }
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Plays at full volume on both channels, with no looping and at normal rate.
                soundPool.play(mVoiceId, 1, 1, 1, 0, 1f);
            }
        });
    }

    public static BeeperHelper getInstance(Context aContext) {
        if (mBeeperHelper == null) {
            synchronized (BeeperHelper.class) {
                if (mBeeperHelper == null) {
                    mBeeperHelper = new BeeperHelper(aContext);
                }
            }
        }
        return mBeeperHelper;
    }

    public void beep() {
        // The listener is replaced before load so that it is already in place when the new sample
        // finishes loading.
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundPool.play(mVoiceId, 1, 1, 1, 0, 1f);
            }
        });
        mVoiceId = mSoundPool.load(mContext, R.raw.beep, 1);
    }

    /**
     * voice sets both left and right volume; loop 0 plays once and -1 repeats without end; rate 1
     * is normal speed.
     */
    public void beep(final int loop, final float rate, final float voice) {
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundPool.play(mVoiceId, voice, voice, 1, loop, rate);
            }
        });
        mVoiceId = mSoundPool.load(mContext, R.raw.beep, 1);
    }

    /**
     * Same as the three-argument form, but loads the raw resource id the caller gives instead of
     * R.raw.beep.
     */
    public void beep(int aSoundSourceId, final int loop, final float rate, final float voice) {
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundPool.play(mVoiceId, voice, voice, 1, loop, rate);
            }
        });
        mVoiceId = mSoundPool.load(mContext, aSoundSourceId, 1);
    }

    public void releaseBeeper() {
        if (mSoundPool != null) {
            mSoundPool.release();
        }
    }

}
