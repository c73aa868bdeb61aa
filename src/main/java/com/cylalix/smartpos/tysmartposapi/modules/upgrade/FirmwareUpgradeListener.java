package com.cylalix.smartpos.tysmartposapi.modules.upgrade;

/** Progress of a firmware upgrade; whichPart 0 main app, 1 child app. */
public interface FirmwareUpgradeListener {
    void onStart(byte whichPart);

    void onProgress(byte whichPart, int progress);

    void onError(String errorCode, String detailError);

    void onUpdateMainAppSuccess(String appVersion);

    void onUpdateChildAppSuccess(String appVersion);

    void onMainAppNewest();

    void onChildAppNewest();
}
