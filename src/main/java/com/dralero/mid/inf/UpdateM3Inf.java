/*
 * Declares an updater with open, close and start; start reports start, progress, finish or error
 * through a listener.
 */
package com.dralero.mid.inf;

/**
 * 升级M3固件
 */
public interface UpdateM3Inf {
    void open() throws Exception;

    void close();

    void start(OnUpdateM3Listener listener);

    public interface OnUpdateM3Listener {

        void onStart();

        void onFinished();

        void onError(Throwable throwable);

        void onUpdate(int progress);
    }
}
