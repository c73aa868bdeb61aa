package com.renletro.pos;

/**
 * POS 终端 SDK 初始化回调
 */
public class PosSdk {
    public interface Listener {
        void onInitOk();

        void onError(String message);

        void onDestroy();
    }
}
