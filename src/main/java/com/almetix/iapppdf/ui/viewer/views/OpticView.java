/*
 * A translucent grey square overlay that the user drags over a GLView. lastX and lastY hold its
 * top-left corner and the size stays fixed. Each move is clamped so the square stays inside the
 * GLView's current bounds. On every release while moveable, moveListener.onMove is called, and
 * setXY and the getters let other code place the square or read its position.
 */
package com.almetix.iapppdf.ui.viewer.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.almetix.iapppdf.ui.viewer.viewers.GLView;

public class OpticView extends View {
	/**
	 * Called without a null check on every ACTION_UP while moveable, so it must be set before the
	 * user touches the view.
	 */
	public onMoveListener moveListener;
	private static final String STROKE_COLOR = "#80808080";
	private static final String FILL_COLOR = "#50808080";

	private static final float STROKE_WIDTH = 5;

	private Paint strokePaint, fillPaint;

	private Rect strokeRect = new Rect(), fillRect = new Rect();

	private boolean moveable = true;

	private boolean dragging = true;
	private int viewWidth, viewHeight;
	/**
	 * Top-left corner of the square in this view's coordinates.
	 */
	private int lastX, lastY;
	/**
	 * Last touch point; it is reset after each move so each offset is measured from the previous
	 * event.
	 */
	private int touchStartX, touchStartY;

	private Rect edge;

	private GLView glView;

	public OpticView(Context context, int width, int height, int x, int y,
			GLView view) {
		super(context);
		viewWidth = width;
		viewHeight = height;
		lastX = x;
		lastY = y;
		glView = view;
		init();
	}

	private void init() {
		strokePaint = new Paint();
		strokePaint.setColor(Color.parseColor(STROKE_COLOR));
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(STROKE_WIDTH);

		fillPaint = new Paint();
		fillPaint.setColor(Color.parseColor(FILL_COLOR));
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);

		strokeRect.set(lastX, lastY, lastX + viewWidth, lastY + viewHeight);
		fillRect.set(lastX, lastY, lastX + viewWidth, lastY + viewHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(strokeRect, strokePaint);
		canvas.drawRect(fillRect, fillPaint);
		super.onDraw(canvas);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		if (moveable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchStartX = (int) event.getX();
				touchStartY = (int) event.getY();

				// A drag only starts if the press lands inside the square.
				dragging = strokeRect.contains(touchStartX, touchStartY);
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragging) {
					int offsetX = (int) event.getX() - touchStartX;
					int offsetY = (int) event.getY() - touchStartY;

					// Example: GLView width 1000, viewWidth 200, lastX 750, offset +100 gives nowX
					// 850 and right 1050; right is clamped to 1000 and nowX becomes 800.
					int nowX = lastX + offsetX;
					int nowY = lastY + offsetY;
					int right = lastX + viewWidth + offsetX;
					int bottom = lastY + viewHeight + offsetY;

					if (nowX < 0) {
						nowX = 0;
						right =nowX + viewWidth ;
					}

					if (right > glView.getWidth()) {
						right = glView.getWidth();
						nowX = right - viewWidth ;
					}

					if (nowY < 0) {
						nowY = 0;
						bottom = nowY + viewHeight;
					}
					if (bottom > glView.getHeight()) {
						bottom = glView.getHeight();
						nowY = bottom - viewHeight;
					}

					strokeRect.set(nowX, nowY, right, bottom);
					fillRect.set(nowX, nowY, right, bottom);
					invalidate();

					lastX = nowX;
					lastY = nowY;

					touchStartX = (int) event.getX();
					touchStartY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!dragging) {
					dragging = true;
				}
				// Fires on every release, including a tap outside the square.
				moveListener.onMove();
				break;
			}
		}
		// Consumes every event, even when the view is not moveable.
		return true;
	}

	/**
	 * Unlike dragging, this position is not clamped to the GLView.
	 */
	public void setXY(int x, int y) {
		lastX = x;
		lastY = y;
		strokeRect.set(lastX, lastY, lastX + viewWidth, lastY + viewHeight);
		fillRect.set(lastX, lastY, lastX + viewWidth, lastY + viewHeight);
		invalidate();
	}

	public int getLastX() {
		return lastX;
	}

	public int getLastY() {
		return lastY;
	}

	public int getViewWidth() {
		return viewWidth;
	}

	public int getViewHeight() {
		return viewHeight;
	}

	public void setMoveable(boolean move) {
		moveable = move;
	}

	public void setEdge(Rect r) {
		edge = r;
	}

	public void setOnMoveListener(onMoveListener listener) {
		moveListener = listener;
	}

	public interface onMoveListener {
		public void onMove();
	}

}
