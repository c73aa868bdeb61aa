/*
 * Keeps a lazily created singleton that holds the reader's ReaderConfig, lets callers set the
 * server label and reader type on it, and stores the chosen server index in SharedPreferences.
 * Either getInstance overload creates the instance with a fresh ReaderConfig set to verbose, and
 * setConfig replaces that config entirely. A network BroadcastReceiver zeroes the fetch and retry
 * timestamps and calls notify on lock when a connected network appears.
 */
package com.renletro.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 读卡组件适配
 *
 */
public class ReaderManager {
    private static String TAG = "ReaderManagerService";
    private static ReaderManager instance = null;
    protected boolean ready;
    //连接配置信息
    private ReaderConfig config;
    //通信服务器列表信息
    private List<ServerInfo> serverList = new ArrayList<ServerInfo>();
    private boolean autoSwitch = true;
    /**
     * Monitor shared with networkReceiver, which calls notify() on it when a connected network is
     * seen.
     */
    private Object lock = new Object();
    //缓存时间,一天
    private long cacheTimeoutMillis = 24 * 60 * 60 * 1000L;
    //重试间隔,半个小时
    private long retryIntervalMillis = 30 * 60 * 1000L;
    /**
     * The receiver writes these back to 0 when a connected network appears.
     */
    private long lastFetchTime = 0;
    private long lastRetryTime = 0;
    private Comparator<ServerInfo> serverComparator = null;

    private ReaderManager(Context context, ReaderConfig config) {
        this.config = config;
        // Orders servers by ascending priority through subtraction; for example, priorities 1 and
        // 3 give -2, so the server with priority 1 sorts first.
        serverComparator = new Comparator<ServerInfo>() {
            protected int compareServers(ServerInfo sever1, ServerInfo sever2) {
                int ret = sever1.getPriority() - sever2.getPriority();
                return ret;
            }

            public int compare(ServerInfo sever1, ServerInfo sever2) {
                return compareServers(sever1, sever2);
            }
        };
    }

    /**
     * Creates the singleton without a Context only when none exists yet; every later call returns
     * that same instance.
     */
    public static ReaderManager getInstance() {
        if (instance == null) {
            createInstance(null);
        }
        return instance;
    }

    /**
     * The constructor does not store the context, so it has no effect once the instance exists.
     */
    public static ReaderManager getInstance(Context context) {
        if (instance == null) {
            createInstance(context);
        }
        return instance;
    }

    /**
     * Each new instance starts with verbose set on its config and an empty app name given to
     * ReaderLog.
     */
    private static void createInstance(Context context) {
        instance = new ReaderManager(context, new ReaderConfig());
        instance.getConfig().setVerbose(true);
        ReaderLog.setAppName("");
    }

    /**
     * 网络状态监听
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a connected network triggers action: both timestamps are reset to 0 and one
            // thread waiting on lock is woken. Exceptions are logged and not rethrown.
            try {
                if (context != null) {
                    boolean isNetworkAvailable = isNetworkAvailable(context);
                    if (isNetworkAvailable) {
                        lastFetchTime = 0;
                        lastRetryTime = 0;
                        synchronized (lock) {
                            lock.notify();
                        }
                    }
                }
            } catch (Exception ex) {
                Logger.logError(TAG, ex.getMessage());
            }
        }
    };

    /**
     * 判断网络能否连通
     *
     * @param context
     * @return
     */
    private boolean isNetworkAvailable(Context context) {
        // A network counts only if it is both available and connected; no active network or a null
        // context gives false.
        boolean hasAvailablenet = false;
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            if (network != null && network.isAvailable()) {
                hasAvailablenet = network.isConnected();
            }
        }
        return hasAvailablenet;
    }

    /**
     * 设置读卡器参数
     *
     * @param config
     * @return
     */
    public ReaderManager setConfig(ReaderConfig config) {
        this.config = config;
        return this;
    }

    /**
     * 设置当前连接的服务器和读卡器类型
     *
     * @param labelString
     * @param readerType
     * @return
     */
    public ReaderManager setServer(String labelString, int readerType) {
        // Changes the current config in place and returns this so calls can be chained.
        config.setLabel(labelString).setReaderType(readerType);
        return this;
    }

    /**
     * 保存当前连接服务器的序列号索引
     *
     * @param context
     * @param index
     */
    public void saveServerIndex(Context context, int index) {
        // The index is stored under SERVER_INDEX in the private preference file
        // READERMANAGER_SERVER_LIST, and commit() writes it synchronously; a null context skips
        // the save.
        if (context != null) {
            Logger.logInfo(TAG, index + "");
            SharedPreferences.Editor editor = context.getSharedPreferences("READERMANAGER_SERVER_LIST", Context.MODE_PRIVATE).edit();
            editor.putInt("SERVER_INDEX", index);
            editor.commit();
        }
    }

    /**
     * 设置读卡服务组件是否准备好
     *
     * @param ready
     */
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * 获取调用服务索引
     *
     * @param context
     * @return int
     */
    public int getServerIndex(Context context) {
        // Reads the value written by saveServerIndex, returning 0 when nothing was saved, when the
        // context is null, or when the read throws.
        int result = 0;
        if (context != null) {
            try {
                SharedPreferences settings = context.getSharedPreferences("READERMANAGER_SERVER_LIST", Context.MODE_PRIVATE);
                result = settings.getInt("SERVER_INDEX", 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (Throwable ignored) {
            }
        }
        return result;
    }

    /**
     * 获取当前的读卡参数配置
     *
     * @return ReaderConfig
     */
    public ReaderConfig getConfig() {
        return this.config;
    }

}
