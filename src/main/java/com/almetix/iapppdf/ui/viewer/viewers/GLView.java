package com.almetix.iapppdf.ui.viewer.viewers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.almetix.iapppdf.common.cache.CacheManager;
import com.almetix.iapppdf.core.Page;
import com.almetix.iapppdf.core.models.DocumentModel;
import com.almetix.iapppdf.ui.viewer.IView;
import com.almetix.iapppdf.ui.viewer.ViewerActivityController;

/**
 * 页面视图：页面纵向排列，按视图宽度与缩放绘制，可拖动、快速滑动。
 */
public class GLView extends View implements IView {
	private final ViewerActivityController base;
	private final OverScroller scroller;
	private final GestureDetector detector;

	public GLView(ViewerActivityController base) {
		super(base.getActivity());
		this.base = base;
		this.scroller = new OverScroller(getContext());
		this.detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				forceFinishScroll();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				scrollTo(getScrollX() + (int) dx, getScrollY() + (int) dy);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
				startFling(vX, vY, null);
				return true;
			}
		});
	}

	public ViewerActivityController getBase() {
		return base;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	private int maxScrollY() {
		DocumentModel dm = base.getDocumentModel();
		if (dm == null || dm.getPageCount() == 0) return 0;
		RectF last = dm.getPageObject(dm.getPageCount() - 1).getBounds(base.getZoomModel().getZoom());
		return Math.max(0, (int) last.bottom - getHeight());
	}

	private int maxScrollX() {
		return Math.max(0, (int) (getWidth() * base.getZoomModel().getZoom()) - getWidth());
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(Math.max(0, Math.min(x, maxScrollX())), Math.max(0, Math.min(y, maxScrollY())));
		base.onScrolled(getScrollY());
	}

	@Override
	public void forceFinishScroll() {
		scroller.forceFinished(true);
	}

	@Override
	public void startFling(float vX, float vY, Rect limits) {
		scroller.fling(getScrollX(), getScrollY(), -(int) vX, -(int) vY, 0, maxScrollX(), 0, maxScrollY());
		postInvalidate();
	}

	@Override
	public void startPageScroll(int dx, int dy) {
		scroller.startScroll(getScrollX(), getScrollY(), dx, dy);
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public void redrawView() {
		postInvalidate();
	}

	@Override
	public void onDestroy() {
		CacheManager.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.GRAY);
		DocumentModel dm = base.getDocumentModel();
		if (dm == null) return;
		float zoom = base.getZoomModel().getZoom();
		for (int i = 0; i < dm.getPageCount(); i++) {
			Page page = dm.getPageObject(i);
			RectF b = page.getBounds(zoom);
			if (b.bottom < getScrollY() || b.top > getScrollY() + getHeight()) continue;
			Bitmap bitmap = base.getPageBitmap(i, (int) b.width(), (int) b.height());
			canvas.drawBitmap(bitmap, null, b, null);
		}
	}
}
