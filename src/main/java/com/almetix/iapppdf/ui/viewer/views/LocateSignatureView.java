/*
 * Draws a stroked rectangle over a host view that the user can move by dragging its inside or
 * resize by dragging near an edge, and reports where it is. positionRect holds the rectangle
 * before mapping; boundsRect is its on-screen image through a matrix copied from the host view.
 * onDraw draws boundsRect, and every change to positionRect recomputes it. A touch down picks an
 * edge or the inside with hitTestEdge. Each move then feeds its delta through applyDrag to moveBy
 * or resizeBy, which keep the rectangle inside a 0..view_width by 0..view_height area. A touch up
 * ends the drag, and every touch event is passed with positionRect to the ILocatePosition
 * listener.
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
import android.view.MotionEvent;
import android.view.View;

public class LocateSignatureView extends View {
    /**
     * Integer screen image of positionRect, refreshed after each change and drawn by onDraw; hit
     * testing and drag scaling compute a fresh one instead of reading this field.
     */
    private Rect boundsRect = new Rect();
    /**
     * Built lazily by getScreenRect as (0, 0, viewWidth, viewHeight); it stays null until a move
     * or resize first needs it, and also while either size is zero.
     */
    private RectF screenRect;
    /**
     * Rectangle in unmapped coordinates; this object itself, not a copy, is what the listener
     * receives.
     */
    private RectF positionRect = new RectF();

    enum DragMode {
        NONE, MOVE, GROW
    }

    /**
     * Each edge code is a distinct single bit and hitTestEdge returns exactly one of them, so the
     * bit tests in applyDrag work as equality checks; EDGE_NONE also means no drag is in progress.
     */
    private static final int EDGE_NONE = 1;
    private static final int EDGE_LEFT = 2;
    private static final int EDGE_RIGHT = 4;
    private static final int EDGE_TOP = 8;
    private static final int EDGE_BOTTOM = 16;
    private static final int EDGE_MOVE = 32;

    private DragMode mode = DragMode.NONE;
    private Matrix viewMatrix;
    private int activeEdge = EDGE_NONE;

    private float downX;
    private float downY;

    private Paint paint = new Paint();
    private int normalColor;//蓝紫色
    private int growColor;//天蓝色
    private float viewWidth;
    private float viewHeight;

    public LocateSignatureView(Context context, View view, int view_width, int view_height, RectF initPosition) {
        super(context);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);

        this.viewWidth = view_width;
        this.viewHeight = view_height;

        // The matrix must be captured before initPosition, so that the first computeBounds maps
        // through it.
        captureParentMatrix(view);
        initPosition(initPosition);
    }

    private void initPosition(RectF rect) {
        normalColor = Color.parseColor("#7B68EE");
        growColor = Color.parseColor("#87CEEB");

        positionRect.set(rect);

        boundsRect = computeBounds();
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Only an edge drag uses growColor; the idle and moving states share normalColor.
        if (mode != DragMode.GROW) {
            paint.setColor(normalColor);
        } else {
            paint.setColor(growColor);
        }

        canvas.drawRect(boundsRect, paint);
        super.onDraw(canvas);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void captureParentMatrix(View view) {
        // The matrix is copied once, so later changes to the host view's matrix are not followed;
        // below this API level viewMatrix stays null and computeBounds uses positionRect unmapped.
        if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
            viewMatrix = new Matrix(view.getMatrix());
        }
    }

    private void setMode(DragMode mode) {
        // Redraw only on a real change, because the outline colour in onDraw depends on the mode.
        if (mode != this.mode) {
            this.mode = mode;
            invalidate();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A down outside the rectangle and its 15px margin leaves activeEdge at EDGE_NONE,
                // so the moves that follow are ignored until the next down.
                int edge = hitTestEdge(event.getX(), event.getY());
                if (edge != EDGE_NONE) {
                    activeEdge = edge;
                    downX = event.getX();
                    downY = event.getY();

                    setMode((activeEdge == EDGE_MOVE) ? DragMode.MOVE : DragMode.GROW);
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                activeEdge = EDGE_NONE;
                setMode(DragMode.NONE);
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                if (activeEdge != EDGE_NONE) {
                    // Each step is measured from the previous event, not from the first down,
                    // because downX and downY are reset after every applied step.
                    applyDrag(activeEdge, event.getX() - downX, event.getY() - downY);
                    downX = event.getX();
                    downY = event.getY();
                }
            }
            break;
            default:
                break;
        }
        // The listener is called for every event, including touches that hit nothing.
        if (locatePositionListener != null) {
            locatePositionListener.setLocatePosition(positionRect, event.getAction());
        }
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true;
    }

    private int hitTestEdge(float x, float y) {
        int ret = EDGE_NONE;
        Rect bounds = computeBounds();

        boolean containVertical = y >= bounds.top - 15 && y < bounds.bottom + 15;
        boolean containHorizontal = x >= bounds.left - 15 && x < bounds.right + 15;

        // Checks run left, right, top, bottom, and each match overwrites the last, so near a
        // corner top or bottom wins; for bounds 100..300 by 100..200, a touch at (105,195) matches
        // left and then bottom, giving EDGE_BOTTOM.
        if ((Math.abs(bounds.left - x) < 15) && containVertical) {
            ret = EDGE_LEFT;
        }
        if ((Math.abs(bounds.right - x) < 15) && containVertical) {
            ret = EDGE_RIGHT;
        }
        if ((Math.abs(bounds.top - y) < 15) && containHorizontal) {
            ret = EDGE_TOP;
        }
        if ((Math.abs(bounds.bottom - y) < 15) && containHorizontal) {
            ret = EDGE_BOTTOM;
        }

        // The inside counts as a move only when no edge is within 15px.
        if (ret == EDGE_NONE && bounds.contains((int) x, (int) y)) {
            ret = EDGE_MOVE;
        }

        return ret;
    }

    private void applyDrag(int edge, float dx, float dy) {
        Rect bounds = computeBounds();
        if (edge != EDGE_NONE) {
            if (edge == EDGE_MOVE) {
                // Converts screen-pixel deltas into positionRect units by the ratio of the
                // unmapped size to the mapped size; with no matrix the ratio is 1.
                dx *= (positionRect.width() / bounds.width());
                dy *= (positionRect.height() / bounds.height());
                moveBy(dx, dy);
            } else {
                dx *= (positionRect.width() / bounds.width());
                dy *= (positionRect.height() / bounds.height());

                // An edge drag resizes only when the step moves along both axes; a step along a
                // single axis is dropped.
                if (dx == 0 || dy == 0) {
                    return;
                }

                if (edge == EDGE_TOP || edge == EDGE_BOTTOM) {
                    // Both axes get the same amount, so an edge drag grows or shrinks all four
                    // sides equally about the centre; top and left flip the sign so that moving
                    // outward grows. Dragging the top up 10 gives dy=-10 and resizeBy(10,10),
                    // which turns 100x50 into 120x70.
                    resizeBy(((edge & EDGE_TOP) != 0) ? -1 * dy : dy, ((edge & EDGE_TOP) != 0) ? -1 * dy : dy);
                } else {
                    resizeBy(((edge & EDGE_LEFT) != 0) ? -1 * dx : dx, ((edge & EDGE_LEFT) != 0) ? -1 * dx : dx);
                }
            }
        }
    }

    private Rect computeBounds() {
        RectF bounds = new RectF(positionRect.left, positionRect.top, positionRect.right, positionRect.bottom);
        if (viewMatrix != null) {
            viewMatrix.mapRect(bounds);
        }
        return new Rect(Math.round(bounds.left), Math.round(bounds.top), Math.round(bounds.right), Math.round(bounds.bottom));
    }

    private void moveBy(float dx, float dy) {
        // The old bounds are kept so that the redraw region covers both the old and the new
        // position.
        Rect invalidateRect = new Rect(boundsRect);
        getScreenRect();

        positionRect.offset(dx, dy);
        // Pushes back inside the screen, first right or down past left or top, then left or up
        // past right or bottom; on a 0..500 screen a rectangle moved to 450..550 gets -50 and ends
        // at 400..500.
        positionRect.offset(Math.max(0, screenRect.left - positionRect.left), Math.max(0, screenRect.top - positionRect.top));
        positionRect.offset(Math.min(0, screenRect.right - positionRect.right), Math.min(0, screenRect.bottom - positionRect.bottom));

        boundsRect = computeBounds();
        invalidateRect.union(boundsRect);

        // Grown by 10px so that the 3px stroke along the edges is repainted too.
        invalidateRect.inset(-10, -10);
        invalidate(invalidateRect);
    }

    private void resizeBy(float dx, float dy) {
        RectF tempRect = new RectF(positionRect);
        RectF screenLimit = getScreenRect();

        // Growth per side is capped so the width never goes past the screen width: with screen
        // 500, width 480 and dx 20, dx becomes 10 and the width becomes 500.
        if (dx > 0 && tempRect.width() + 2 * dx > screenLimit.width()) {
            dx = (screenLimit.width() - tempRect.width()) / 2;
        }

        if (dy > 0 && tempRect.height() + 2 * dy > screenLimit.height()) {
            dy = (screenLimit.height() - tempRect.height()) / 2;
        }

        tempRect.inset(-dx, -dy);

        final float minLimitWidth = 25.0f;
        final float minLimitHeight = 25.0f;

        // Shrinking below 25 is undone by widening equally on both sides back to 25.
        if (tempRect.width() < minLimitWidth) {
            tempRect.inset(-(minLimitWidth - tempRect.width()) / 2, 0);
        }

        if (tempRect.height() < minLimitHeight) {
            tempRect.inset(0, -(minLimitHeight - tempRect.height()) / 2);
        }

        // The size is kept; the rectangle is only shifted back inside the screen.
        if (tempRect.left < screenRect.left) {
            tempRect.offset(screenRect.left - tempRect.left, 0);
        } else if (tempRect.right > screenRect.right) {
            tempRect.offset(-(tempRect.right - screenRect.right), 0);
        }

        if (tempRect.top < screenRect.top) {
            tempRect.offset(0, screenRect.top - tempRect.top);
        } else if (tempRect.bottom > screenRect.bottom) {
            tempRect.offset(0, -(tempRect.bottom - screenRect.bottom));
        }

        positionRect.set(tempRect);
        boundsRect = computeBounds();
        invalidate();
    }

    private RectF getScreenRect() {
        if (screenRect == null) {
            if (viewWidth != 0 && viewHeight != 0) {
                screenRect = new RectF(0, 0, viewWidth, viewHeight);
            }
        }
        return screenRect;
    }

    public interface ILocatePosition {
        void setLocatePosition(RectF rect, int action);
    }

    private ILocatePosition locatePositionListener;

    public void setLocatePosition(ILocatePosition tListener) {
        locatePositionListener = tListener;
    }
}
