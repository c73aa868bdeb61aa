/*
 * Draggable, resizable rectangle overlay for choosing an area. The frame is held in floatFrameRect
 * and mapped through a copy of another view's matrix into frameRect, the pixel rectangle that is
 * drawn and hit-tested. A touch down picks one or more edges or the interior. Move events turn
 * screen deltas back into frame units and either shift the frame or grow it evenly on both sides,
 * and both paths clamp it to a box of the given view size. The outline color shows whether a
 * resize is under way.
 */
package com.almetix.iapppdf.ui.viewer.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class AreaView extends View {
    private Context context;

    private Rect frameRect = new Rect();
    private RectF floatFrameRect = new RectF();
    enum Mode2 {NONE, MOVE, GROW};
    private Mode2 mode2 = Mode2.NONE;
    private int moveColor;
    private int growColor;

    /**
     * Hits are OR-ed onto EDGE_NONE's own bit, so a left-edge hit yields 3 and a top-left corner
     * 11; equality with EDGE_NONE therefore means no edge bit was set.
     */
    private static final int EDGE_NONE = 1;
    private static final int EDGE_LEFT = 2;
    private static final int EDGE_RIGHT = 4;
    private static final int EDGE_TOP = 8;
    private static final int EDGE_BOTTOM = 16;
    private static final int EDGE_MOVE = 32;

    private int edgeFlags = EDGE_NONE;

    private float lastTouchX;
    private float lastTouchY;
    /**
     * Copy of the reference view's matrix, or null before API 11, in which case frame units are
     * used as screen pixels.
     */
    private Matrix matrix;

    private float viewWidth;
    private float viewHeight;

    /**
     * Clamping bounds (0, 0, viewWidth, viewHeight), created lazily by getScreenRect.
     */
    private RectF scaleBounds;

    private Paint paint;

    private float offsetX;
    private float offsetY;

    private float scaleX;
    private float scaleY;

    /**
     * view : 必须保持和PDFViewer中重合
     * float w，h : View尺寸
     * @param context
     * @param view
     * @param w
     * @param h
     */
    public AreaView(Context context, View view,float w, float h){
        super(context);
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        this.viewWidth = w;
        this.viewHeight = h;
        captureMatrix(view);
        initFrame();
    }

    /**
     * Initial frame is a quarter of the view wide and a twelfth tall, centered horizontally and
     * vertically within the top two thirds; a 1200 by 1800 view gives 450..750 by 525..675.
     */
    private void initFrame() {
        moveColor = Color.parseColor("#7B68EE");
        growColor = Color.parseColor("#87CEEB");

        // 初始区域
        float width = viewWidth / 4f;
        float height = viewHeight / 12f;

        float left = (viewWidth - width) / 2f;
        float top = (viewHeight * 2f / 3f - height) / 2f;

        floatFrameRect.set(left, top, left + width, top + height);

        frameRect = computeFrameRect();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frameRect == null) {
            Log.v("tbz", "frame is null");
        }
        // NONE and MOVE share moveColor.
        if (mode2 != Mode2.GROW) {
            paint.setColor(moveColor);
        } else {
            paint.setColor(growColor);
        }
        canvas.drawRect(frameRect, paint);
        super.onDraw(canvas);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down outside the frame and its slop starts no drag.
                int edge = hitTestEdges(event.getX(), event.getY());
                if (edge != EDGE_NONE) {
                    edgeFlags = edge;
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    // EDGE_MOVE alone means an interior hit; any edge bits mean a resize.
                    setMode(edge == EDGE_MOVE ? Mode2.MOVE : Mode2.GROW);
                }
                break;
            case MotionEvent.ACTION_UP:
                edgeFlags = EDGE_NONE;
                setMode(Mode2.NONE);
                break;
            // Deltas run from the previous event, so each move applies only the step since the
            // last one.
            case MotionEvent.ACTION_MOVE:
                if (edgeFlags != EDGE_NONE) {
                    applyDrag(edgeFlags, event.getX() - lastTouchX, event.getY() - lastTouchY);
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                }
            default:
                break;
        }
        // Consumes every event so the following moves and the up arrive here.
        return true;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void captureMatrix(View view) {
        if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
            matrix = new Matrix(view.getMatrix());
        }
    }

    private void setMode(Mode2 mode) {
        if (mode != mode2) {
            mode2 = mode;
            invalidate();
        }
    }

    /**
     * An edge counts when the touch is within 15 px of it and inside its span stretched by 15 px,
     * so near a corner two bits are set. Only a touch inside the frame that hits no edge becomes
     * EDGE_MOVE.
     */
    private int hitTestEdges(float x, float y) {
        Rect r = computeFrameRect();
        int retval = EDGE_NONE;
        final float slop = 15.0f;
        final boolean yInEdgeBounds = y >= r.top - slop && y < r.bottom + slop;
        final boolean xInEdgeBounds = x >= r.left - slop && x < r.right + slop;
        if (Math.abs(r.left - x) < slop && yInEdgeBounds) {
            retval |= EDGE_LEFT;
        }
        if (Math.abs(r.right - x) < slop && yInEdgeBounds) {
            retval |= EDGE_RIGHT;
        }
        if (Math.abs(r.top - y) < slop && xInEdgeBounds) {
            retval |= EDGE_TOP;
        }
        if (Math.abs(r.bottom - y) < slop && xInEdgeBounds) {
            retval |= EDGE_BOTTOM;
        }
        if (retval == EDGE_NONE && r.contains((int) x, (int) y)) {
            retval = EDGE_MOVE;
        }

        return retval;
    }

    private void applyDrag(int edge, float dx, float dy) {
        Rect r = computeFrameRect();
        if (edge != EDGE_NONE) {
            if (edge == EDGE_MOVE) {
                // Screen deltas are scaled by frame width over pixel width to undo the matrix
                // scale; with a 2x matrix a 20 px drag moves the frame 10 units.
                moveFrame(floatFrameRect.width() / r.width() * dx, floatFrameRect.height() / r.height() * dy);
            } else {
                // A hit on one axis only zeroes the other axis's delta; corners keep both.
                if ((edge & (EDGE_LEFT | EDGE_RIGHT)) == 0) dx = 0;
                else if ((edge & (EDGE_TOP | EDGE_BOTTOM)) == 0) dy = 0;

                float xDelta = dx * (floatFrameRect.width() / r.width());
                float yDelta = dy * (floatFrameRect.height() / r.height());
                // Signs flip for left and top so that dragging those edges outward also gives
                // positive growth: the left edge dragged 10 px left at scale 1 gives 10, and
                // resizeFrame widens each side by 10.
                resizeFrame(((edge & (EDGE_LEFT)) != 0 ? -1 : 1) * xDelta,
                        ((edge & (EDGE_TOP)) == 0 ? 1 : -1) * yDelta);
            }
        }
    }

    /**
     * Rounds the mapped frame to whole pixels and returns a new Rect each call.
     */
    private Rect computeFrameRect() {

        RectF r = new RectF(floatFrameRect.left, floatFrameRect.top,
                floatFrameRect.right, floatFrameRect.bottom);
        if(matrix != null) matrix.mapRect(r);
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    private void moveFrame(float dx, float dy) {
        Rect r = new Rect(frameRect);
        // Called so that scaleBounds exists before the clamps below read it.
        getScreenRect();

        floatFrameRect.offset(dx, dy);
        // Pushes the frame back inside: right or down by however far the left or top sticks out,
        // then left or up by however far the right or bottom does.
        floatFrameRect.offset(Math.max(0, scaleBounds.left - floatFrameRect.left),
                Math.max(0, scaleBounds.top - floatFrameRect.top));
        floatFrameRect.offset(Math.min(0, scaleBounds.right - floatFrameRect.right),
                Math.min(0, scaleBounds.bottom - floatFrameRect.bottom));

        frameRect = computeFrameRect();

        // Invalidates only the union of the old and new pixel frames, widened by 10 px to cover
        // the 5 px stroke.
        r.union(frameRect);
        r.inset(-10, -10);
        invalidate(r);
    }

    private void resizeFrame(float dx, float dy) {
        final float MIN_DATA_POINT_WIDTH = 25;
        RectF r = new RectF(floatFrameRect);
        RectF screenRect = getScreenRect();

        // Growth applies to both sides, so a positive delta is capped at half the remaining room
        // and the frame can at most match the bounds.
        if (dx > 0 && r.width() + 2 * dx > screenRect.width()) {
            dx = (screenRect.width() - r.width()) / 2;
        }
        if (dy > 0 && r.height() + 2 * dy > screenRect.height()) {
            dy = (screenRect.height() - r.height()) / 2;
        }
        r.inset(-dx, -dy);

        // Widens evenly to at least 25 units in each dimension.
        if (r.width() < MIN_DATA_POINT_WIDTH) {
            r.inset(-(MIN_DATA_POINT_WIDTH - r.width()) / 2, 0);
        }

        if (r.height() < MIN_DATA_POINT_WIDTH) {
            r.inset(0, -(MIN_DATA_POINT_WIDTH - r.height()) / 2);
        }

        // Then shifts, without resizing, back inside the bounds on each axis.
        if (r.left < screenRect.left) {
            r.offset(screenRect.left - r.left, 0);
        } else if (r.right > screenRect.right) {
            r.offset(-(r.right - screenRect.right), 0);
        }

        if (r.top < screenRect.top) {
            r.offset(0, screenRect.top - r.top);
        } else if (r.bottom > screenRect.bottom) {
            r.offset(0, -(r.bottom - screenRect.bottom));
        }
        floatFrameRect.set(r);
        frameRect = computeFrameRect();
        invalidate();
    }

    private RectF getScreenRect() {

        if (scaleBounds == null && viewWidth != 0 && viewHeight != 0) {
            scaleBounds = new RectF(0, 0, viewWidth, viewHeight);
        }
        return scaleBounds;
    }

    public Rect getAreaFrameRect() {
        // Falls back to computing the pixel frame when none is stored.
        return (frameRect == null) ? computeFrameRect() : frameRect;
    }

    public RectF getFloatFrameRect() {
        // Returns the live rectangle rather than a copy, so changes the caller makes move the
        // frame.
        return floatFrameRect;
    }
}
