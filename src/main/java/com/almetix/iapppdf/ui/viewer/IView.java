package com.almetix.iapppdf.ui.viewer;

import android.graphics.Rect;
import android.view.View;

/**
 * 页面视图。
 */
public interface IView {

	View getView();

	int getWidth();

	int getHeight();

	int getScrollX();

	int getScrollY();

	void scrollTo(int x, int y);

	void forceFinishScroll();

	void startFling(float vX, float vY, Rect limits);

	void startPageScroll(int dx, int dy);

	void redrawView();

	void onDestroy();
}
