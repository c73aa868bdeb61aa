package com.almetix.iapppdf.emdev.ui.uimanager;

import android.app.ActionBar;
import android.app.Activity;

/**
 * 界面状态（标题栏）管理。
 */
public interface IUIManager {

	IUIManager instance = new IUIManager() {
		@Override
		public void onResume(Activity activity) {
		}

		@Override
		public void onPause(Activity activity) {
		}

		@Override
		public boolean isTitleVisible(Activity activity) {
			ActionBar bar = activity.getActionBar();
			return bar != null && bar.isShowing();
		}
	};

	void onResume(Activity activity);

	void onPause(Activity activity);

	boolean isTitleVisible(Activity activity);
}
