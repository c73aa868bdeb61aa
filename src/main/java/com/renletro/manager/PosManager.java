package com.renletro.manager;

import android.content.Context;

import com.pos.sdk.accessory.PosAccessoryManager;
import com.renletro.pos.LatticePrinter;
import com.renletro.pos.MagneticReader;
import com.renletro.pos.PosSdk;

import org.json.JSONObject;

/**
 * POS 终端设备管理：初始化后提供终端信息、磁条卡读卡器与点阵打印机
 */
public class PosManager {
    private static PosManager instance;
    private Context context;
    private MagneticReader magneticReader;
    private LatticePrinter printer;

    public static synchronized PosManager getInstance() {
        if (instance == null) {
            instance = new PosManager();
        }
        return instance;
    }

    public void init(Context context, PosSdk.Listener listener) {
        try {
            this.context = context.getApplicationContext();
            magneticReader = new MagneticReader();
            printer = new LatticePrinter(this.context);
            listener.onInitOk();
        } catch (Throwable e) {
            listener.onError(String.valueOf(e.getMessage()));
        }
    }

    /**
     * @return 终端信息 JSON：en 终端序列号，sp 安全处理器版本
     */
    public String getPosInfo() {
        try {
            PosAccessoryManager accessory = PosAccessoryManager.getDefault();
            JSONObject info = new JSONObject();
            info.put("en", accessory.getVersion(7));
            info.put("sp", accessory.getVersion(1));
            return info.toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    public MagneticReader getMagneticReader() {
        return magneticReader;
    }

    public LatticePrinter getPrinter() {
        return printer;
    }
}
