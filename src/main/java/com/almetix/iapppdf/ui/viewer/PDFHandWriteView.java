package com.almetix.iapppdf.ui.viewer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手写板：记录笔迹并按笔的颜色、粗细绘制；可导出笔迹区域的图片或矢量信息。
 */
public class PDFHandWriteView extends View {
	private final List<List<PointF>> strokes = new ArrayList<List<PointF>>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<PointF> current;
	private int penColor = Color.BLACK;
	private float penWidth = 5.0f;
	private int penType = 0;
	private boolean locked = false;
	private List<Rect> handwriteBounds;
	private boolean supportEbenT7Mode = false;
	private String copyRight;

	public PDFHandWriteView(Context context) {
		this(context, null);
	}

	public PDFHandWriteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setCopyRight(Activity activity, String copyRight) {
		this.copyRight = copyRight;
	}

	public void setPenInfo(float size, int color, int type) {
		setPenSize(size);
		setPenColor(color);
		setPenType(type);
	}

	public void setPenColor(int color) {
		this.penColor = color;
	}

	public int getPenColor() {
		return penColor;
	}

	public void setPenSize(float size) {
		this.penWidth = size;
	}

	public float getPenWidth() {
		return penWidth;
	}

	public void setPenType(int type) {
		this.penType = type;
	}

	public int getPenType() {
		return penType;
	}

	public void setSupportEbenT7Mode(boolean support) {
		this.supportEbenT7Mode = support;
	}

	/** 只在这些区域内接受书写（null 为不限） */
	public void setHandwriteBounds(List<Rect> bounds) {
		this.handwriteBounds = bounds;
	}

	public void lockView() {
		locked = true;
	}

	public void unLockView() {
		locked = false;
	}

	public boolean isEmpty() {
		return strokes.isEmpty();
	}

	/** 有笔迹才可保存 */
	public boolean canSave() {
		return !isEmpty();
	}

	public void doClearHandwriteInfo() {
		strokes.clear();
		current = null;
		invalidate();
	}

	private boolean inBounds(float x, float y) {
		if (handwriteBounds == null) {
			return true;
		}
		for (Rect r : handwriteBounds) {
			if (r.contains((int) x, (int) y)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (locked) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!inBounds(x, y)) {
					return false;
				}
				current = new ArrayList<PointF>();
				current.add(new PointF(x, y));
				strokes.add(current);
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				if (current != null) {
					current.add(new PointF(x, y));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					current = null;
				}
				break;
			default:
				break;
		}
		invalidate();
		return true;
	}

	private void drawStrokes(Canvas canvas) {
		paint.setColor(penColor);
		paint.setStrokeWidth(penWidth);
		for (List<PointF> s : strokes) {
			Path path = new Path();
			path.moveTo(s.get(0).x, s.get(0).y);
			if (s.size() == 1) {
				path.lineTo(s.get(0).x + 0.1f, s.get(0).y);
			}
			for (int i = 1; i < s.size(); i++) {
				path.lineTo(s.get(i).x, s.get(i).y);
			}
			canvas.drawPath(path, paint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawStrokes(canvas);
	}

	/** 笔迹的外接矩形，四周加上笔宽和 padding，不超出视图 */
	public RectF getAdjustiveCoordinatesRect(int padding) {
		RectF r = null;
		for (List<PointF> s : strokes) {
			for (PointF p : s) {
				if (r == null) {
					r = new RectF(p.x, p.y, p.x, p.y);
				} else {
					r.union(p.x, p.y);
				}
			}
		}
		if (r == null) {
			return new RectF();
		}
		float d = penWidth + padding;
		r.set(Math.max(0, r.left - d), Math.max(0, r.top - d), r.right + d, r.bottom + d);
		if (getWidth() > 0) {
			r.right = Math.min(r.right, getWidth());
		}
		if (getHeight() > 0) {
			r.bottom = Math.min(r.bottom, getHeight());
		}
		return r;
	}

	/** 区域内的笔迹图片（透明底） */
	public Bitmap exportToBitmapArea(RectF area) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) area.width()), Math.max(1, (int) area.height()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-area.left, -area.top);
		drawStrokes(canvas);
		return bitmap;
	}

	/**
	 * 笔迹的矢量信息（PDF 坐标，原点为 (left, bottom)，y 向上），缩小 ratio 倍。
	 * 格式："颜色,粗细,类型|x y,x y,...;x y,..."
	 */
	public String getVertorInfo(int viewWidth, float density, float zoom, float actWidth, float left, float bottom, int unused1, int unused2,
			float ratio, int unused3) {
		return vector(actWidth / (viewWidth * zoom) / (ratio > 0 ? ratio : 1), left, bottom, 0, 0, 0);
	}

	/**
	 * 笔迹的矢量信息，页面旋转 rotate 度时坐标随之旋转（以 right/top 为另一角）。
	 */
	public String getVertorInfo(int viewWidth, float density, float zoom, float actWidth, float left, float bottom, float right, float top,
			int scale, int rotate) {
		return vector(actWidth / (viewWidth * zoom) * (scale > 0 ? scale : 1), left, bottom, (right - left), (bottom - top), rotate);
	}

	private String vector(float k, float left, float bottom, float w, float h, int rotate) {
		StringBuilder sb = new StringBuilder();
		sb.append(penColor).append(',').append(penWidth * k).append(',').append(penType).append('|');
		for (int i = 0; i < strokes.size(); i++) {
			if (i > 0) {
				sb.append(';');
			}
			List<PointF> s = strokes.get(i);
			for (int j = 0; j < s.size(); j++) {
				float x = (s.get(j).x - left) * k;
				float y = (bottom - s.get(j).y) * k;
				float rx = x;
				float ry = y;
				if (rotate == 90) {
					rx = h * k - y;
					ry = x;
				} else if (rotate == 180) {
					rx = w * k - x;
					ry = h * k - y;
				} else if (rotate == 270) {
					rx = y;
					ry = w * k - x;
				}
				if (j > 0) {
					sb.append(',');
				}
				sb.append(rx).append(' ').append(ry);
			}
		}
		return sb.toString();
	}
}
