package com.almetix.iapppdf.company.common;

import android.os.Environment;

/**
 * 阅读器公共常量。
 */
public interface AlmetixConstant {
	/** 临时文件目录（签名、声音、图片、日志） */
	String FILEDIR_PATH = Environment.getExternalStorageDirectory().getPath() + "/iAppPDF";
}
