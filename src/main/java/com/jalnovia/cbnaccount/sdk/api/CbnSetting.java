/*
 * Holds three optional timeout values in milliseconds and resolves them to effective values. The
 * static getters accept a setting that may be null and return its value only when it is positive,
 * otherwise a fallback. An instance built with the no-arg constructor keeps all three at zero, so
 * it always resolves to the defaults.
 */
package com.jalnovia.cbnaccount.sdk.api;

/**
 * @description: 预取号配置
 */
public class CbnSetting {
    /**
     * Fallback used by getConnTimeout(CbnSetting) when no positive connect timeout is set;
     * getReadTimeout(CbnSetting) uses the constant below in the same way.
     */
    private static final int DEFAULT_CONN_TIMEOUT = 5000;
    private static final int DEFAULT_READ_TIMEOUT = 5000;
    /** 准备环境接口包含网络请求请求等过程，通常应响应迅猛，建议5000ms以内*/
    private int totalTimeout = 0;
    /** 请求接口时的连接超时*/
    private int connTimeout = 0;
    /** 请求接口时的读取超时*/
    private int readTimeout = 0;


    public CbnSetting() {
    }

    /**
     * Values are stored exactly as given with no checks; a zero or negative value only falls back
     * to a default in the static getters.
     */
    public CbnSetting(int totalTimeout, int connTimeout, int readTimeout) {
        this.totalTimeout = totalTimeout;
        this.connTimeout = connTimeout;
        this.readTimeout = readTimeout;
    }

    public int getTotalTimeout() {
        return totalTimeout;
    }

    public void setTotalTimeout(int totalTimeout) {
        this.totalTimeout = totalTimeout;
    }

    public int getConnTimeout() {
        return connTimeout;
    }

    public void setConnTimeout(int connTimeout) {
        this.connTimeout = connTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * Returns the configured total timeout, or 10000 when the setting is null or its value is zero
     * or negative; for example totalTimeout -1 yields 10000 and totalTimeout 3000 yields 3000.
     */
    public static int getTotalTimeout(CbnSetting mCbnSetting) {
        if (mCbnSetting != null) {
            if (mCbnSetting.totalTimeout > 0) {
                return mCbnSetting.totalTimeout;
            }
        }
        return 10000;
    }

    public static int getConnTimeout(CbnSetting mCbnSetting) {
        if (mCbnSetting != null) {
            if (mCbnSetting.connTimeout > 0) {
                return mCbnSetting.connTimeout;
            }
        }
        return DEFAULT_CONN_TIMEOUT;
    }

    public static int getReadTimeout(CbnSetting mCbnSetting) {
        if (mCbnSetting != null) {
            if (mCbnSetting.readTimeout > 0) {
                return mCbnSetting.readTimeout;
            }
        }
        return DEFAULT_READ_TIMEOUT;
    }

}
