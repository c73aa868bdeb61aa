package com.almetix.iapppdf.ui.viewer.stubs;

import android.graphics.Rect;
import android.view.View;

import com.almetix.iapppdf.ui.viewer.IView;

/**
 * 页面视图建立之前的空视图。
 */
public class ViewStub implements IView {
	public static final ViewStub STUB = new ViewStub();

	public View getView() {
		return null;
	}

	public int getWidth() {
		return 0;
	}

	public int getHeight() {
		return 0;
	}

	public int getScrollX() {
		return 0;
	}

	public int getScrollY() {
		return 0;
	}

	public void scrollTo(int x, int y) {
	}

	public void forceFinishScroll() {
	}

	public void startFling(float vX, float vY, Rect limits) {
	}

	public void startPageScroll(int dx, int dy) {
	}

	public void redrawView() {
	}

	public void onDestroy() {
	}
}
