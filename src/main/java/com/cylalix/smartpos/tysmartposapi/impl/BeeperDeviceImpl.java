package com.cylalix.smartpos.tysmartposapi.impl;

import com.cylalix.smartpos.tysmartposapi.base.BasePos;
import com.cylalix.smartpos.tysmartposapi.inner.helper.BeeperHelper;
import com.cylalix.smartpos.tysmartposapi.modules.beeper.BeeperDevice;

public class BeeperDeviceImpl extends BasePos implements BeeperDevice {
    private final String TAG = "BeeperDeviceImpl";

    private static BeeperDeviceImpl mBeeperDevice;
    private final BeeperHelper mBeeperHelper;

    private BeeperDeviceImpl() {
        mBeeperHelper = BeeperHelper.getInstance(getContext());
    }

    /**
     * This is a lazily created process-wide instance. The helper is fetched once in the
     * constructor with the context available at that first call, and every later caller shares it.
     */
    public static BeeperDeviceImpl getInstance() {
        if (mBeeperDevice == null)
            synchronized (BeeperDeviceImpl.class) {
                if (mBeeperDevice == null)
                    mBeeperDevice = new BeeperDeviceImpl();
            }
        return mBeeperDevice;
    }

    /**
     * popup beeper sound
     */
    @Override
    public void beep() {
        // If no helper was obtained, every method here does nothing and gives no error to the
        // caller.
        if (mBeeperHelper != null)
            mBeeperHelper.beep();
    }

    /**
     * custom loop rate and voice by personalise sound source
     *
     * @param loop  :popup beeper sound loop
     * @param rate  :popup beeper sound rate
     * @param voice :popup beeper sound voice
     */
    @Override
    public void beep(int loop, float rate, float voice) {
        if (mBeeperHelper != null)
            mBeeperHelper.beep(loop, rate, voice);
    }

    /**
     * custom sound source popup beeper sound by system sound pool source
     *
     * @param soundid :system sound pool source
     * @param loop    :popup beeper sound loop
     * @param rate    :popup beeper sound rate
     * @param voice   :popup beeper sound voice
     */
    @Override
    public void beep(int soundid, int loop, float rate, float voice) {
        if (mBeeperHelper != null)
            mBeeperHelper.beep(soundid, loop, rate, voice);
    }

    /**
     * release Beeper resource sources
     */
    @Override
    public void releaseBeeper() {
        if (mBeeperHelper != null)
            mBeeperHelper.releaseBeeper();
    }
}
