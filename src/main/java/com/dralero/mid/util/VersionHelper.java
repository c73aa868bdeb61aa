package com.dralero.mid.util;

import android.os.ServiceManager;

import com.dralero.dev.base.DeviceName;
import com.dralero.dev.iccard.ICCardManager;

/**
 * 终端版本: 1 为旧终端 (socket/native 设备接口), 2 为 v8 终端 (ROM 设备服务)
 */
public class VersionHelper {
	private static final VersionHelper sInstance = new VersionHelper();

	public static VersionHelper getInstance() {
		return sInstance;
	}

	/** v8 终端的 ROM 注册了 IC 卡设备服务 */
	public int getVersion() {
		String name = ICCardManager.class.getAnnotation(DeviceName.class).bName();
		return ServiceManager.checkService(name) != null ? 2 : 1;
	}
}
