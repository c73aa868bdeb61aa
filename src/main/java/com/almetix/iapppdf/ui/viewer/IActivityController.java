package com.almetix.iapppdf.ui.viewer;

import android.app.Activity;
import android.net.Uri;

/**
 * 阅读器控制器：指定文档并开始解码。
 */
public interface IActivityController {

	void afterCreate(Activity activity, Uri uri);

	void startDecoding(String password);

	Activity getActivity();
}
