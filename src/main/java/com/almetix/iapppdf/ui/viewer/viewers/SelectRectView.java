/*
 * Draws a text selection over a page as a translucent filled shape built from the screen
 * rectangles of the PageText entries in selectTextList, with round handles marking the first and
 * last entries. The first and last entries are set apart from the list and are not checked against
 * it. The bounding-rectangle, center and text getters recompute their result from those two
 * entries, or from the list, on every call and store it in a field before returning it. Callers
 * set the list, which triggers a redraw, and must set both ends before a non-empty list is drawn.
 */
package com.almetix.iapppdf.ui.viewer.viewers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.almetix.iapppdf.common.settings.AppSettings;
import com.almetix.iapppdf.droids.mupdf.codec.PageText;

import java.util.LinkedList;

public class SelectRectView extends View {

    private Path selectPath = new Path();
    private Paint fillPaint = new Paint();
    /**
     * Selected entries; when this is null or empty nothing is drawn and buildSelectText returns an
     * empty string.
     */
    private LinkedList<PageText> selectTextList;

    /**
     * Ends of the selection, used for the handles and for the bounding rectangles.
     */
    private PageText firstPageText;
    private PageText lastPageText;

    /**
     * Last results of getDoc_Rect, getScreent_rect and the two center getters; each getter
     * overwrites its field on every call.
     */
    private RectF docRect;
    private RectF screentRect;

    private float[] centerDocXy;
    private float[] centerScreentXy;


    private DisplayMetrics displayMetrics = new DisplayMetrics();

    private int circleColor = 0xffff0000;
    /**
     * Highlight fill in ARGB with alpha 0x90, so the page shows through it.
     */
    private int lineColor = 0x90FFFF00;

    private float lineWidth;
    private float pointRadius;
    private Paint circlePaint;

    private String selectText;

    public SelectRectView(Context context, AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SelectRectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public SelectRectView(Context context) {
        this(context, null);
    }

    /**
     * Sizes are in density-independent units: with density 2.0 the handle radius is 16 px,
     * lineWidth is 2 px and the handle stroke is 4 px.
     */
    private void init() {
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        displayMetrics = getContext().getResources().getDisplayMetrics();

        pointRadius = 8 * displayMetrics.density;
        lineWidth = 1 * displayMetrics.density;
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStrokeWidth(2 * lineWidth);

    }

    /**
     * Keeps the caller's list reference as given and requests a redraw.
     */
    public void setSelectTextList(LinkedList<PageText> select_text_list) {
        this.selectTextList = select_text_list;
        invalidate();
    }

    /**
     * Only clears the path; drawSelection rebuilds it from selectTextList on each draw.
     */
    public void reset() {
        selectPath.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSelection(canvas);
    }

    private void drawSelection(Canvas canvas) {

        if (selectTextList == null || selectTextList.isEmpty()) {
            return;
        }

        fillPaint.setColor(lineColor);
        circlePaint.setColor(circleColor);

        // Copies to an array so the loop walks a snapshot of the list.
        PageText[] texts = selectTextList.toArray(new PageText[selectTextList
                .size()]);
        // Reset first so rectangles from the previous frame do not pile up in the shared path.
        selectPath.reset();

        // 左上，右上，右下，左下
        for (PageText pageTextEle : texts) {
            // Each rectangle becomes its own contour; with FILL style an open contour is closed
            // when painted, so no close call is needed.
            RectF screen_rect = pageTextEle.getScreen_rect();
            selectPath.moveTo(screen_rect.left, screen_rect.top);
            selectPath.lineTo(screen_rect.right, screen_rect.top);
            selectPath.lineTo(screen_rect.right, screen_rect.bottom);
            selectPath.lineTo(screen_rect.left, screen_rect.bottom);
            fillPaint.setStrokeWidth(screen_rect.height());
        }

        // Both ends must be set here, because drawHandles reads their rectangles; the handles are
        // drawn before the fill, so the translucent highlight is painted over them.
        drawHandles(canvas, firstPageText, lastPageText);
        canvas.drawPath(selectPath, fillPaint);

    }

    // 画上下的圆点
    private void drawHandles(Canvas canvas, PageText first, PageText last) {

        // Start handle: a circle centred one radius above the top-left corner and shifted left by
        // lineWidth, plus a bar down the left edge of the first rectangle.
        RectF first_rect = first.getScreen_rect();
        canvas.drawCircle(first_rect.left - lineWidth, first_rect.top
                - pointRadius, pointRadius, circlePaint);
        // 画线
        canvas.drawLine(first_rect.left - lineWidth, first_rect.top,
                first_rect.left - lineWidth, first_rect.bottom, circlePaint);

        // End handle mirrors it: a circle one radius below the bottom-right corner and a bar down
        // the right edge of the last rectangle.
        RectF last_rect = last.getScreen_rect();
        canvas.drawCircle(last_rect.right + lineWidth, last_rect.bottom
                + pointRadius, pointRadius, circlePaint);
        // 画线
        canvas.drawLine(last_rect.right + lineWidth, last_rect.top,
                last_rect.right + lineWidth, last_rect.bottom, circlePaint);

    }

    /**
     * Turns a path into a Region by clipping it to its exact bounds, truncated to whole pixels by
     * the int casts.
     */
    public Region computeRegion(Path path) {
        Region region = new Region();
        RectF f = new RectF();
        path.computeBounds(f, true);
        region.setPath(path, new Region((int) f.left, (int) f.top,
                (int) f.right, (int) f.bottom));
        return region;
    }

    public void setFirstPageText(PageText firstPageText) {
        this.firstPageText = firstPageText;
    }

    public void setLastPageText(PageText lastPageText) {
        this.lastPageText = lastPageText;
    }

    public LinkedList<PageText> getSelect_text_list() {
        return selectTextList;
    }

    /**
     * Document-space box from firstPageText to lastPageText: top from the first, bottom from the
     * last, left and right swapped when the first's left is not less than the last's right.
     * Example: first left 300, last right 120 gives left 120, right 300. Returns and stores null
     * unless both ends are set.
     */
    public RectF getDoc_Rect() {
        RectF select_rect = null;

        if (firstPageText != null && lastPageText != null) {
            select_rect = new RectF();
            if (firstPageText.getLeft() < lastPageText.getRight()) {

                select_rect.left = firstPageText.getLeft();
                select_rect.right = lastPageText.getRight();
            } else {
                select_rect.right = firstPageText.getLeft();
                select_rect.left = lastPageText.getRight();
            }
            select_rect.top = firstPageText.getTop();
            select_rect.bottom = lastPageText.getBottom();
        }

        setDoc_Rect(select_rect);
        return docRect;
    }

    public void setDoc_Rect(RectF doc_Rect) {
        this.docRect = doc_Rect;
    }

    /**
     * Same rule as getDoc_Rect, applied to each entry's screen rectangle.
     */
    public RectF getScreent_rect() {
        RectF select_screen_rect = null;

        if (firstPageText != null && lastPageText != null) {
            select_screen_rect = new RectF();
            if (firstPageText.getScreen_rect().left < lastPageText
                    .getScreen_rect().right) {
                select_screen_rect.left = firstPageText.getScreen_rect().left;
                select_screen_rect.right = lastPageText.getScreen_rect().right;
            } else {
                select_screen_rect.right = firstPageText.getScreen_rect().left;
                select_screen_rect.left = lastPageText.getScreen_rect().right;
            }

            select_screen_rect.top = firstPageText.getScreen_rect().top;
            select_screen_rect.bottom = lastPageText.getScreen_rect().bottom;
        }

        setScreent_rect(select_screen_rect);
        return screentRect;
    }

    public void setScreent_rect(RectF screent_rect) {
        this.screentRect = screent_rect;
    }

    /**
     * Center of getDoc_Rect, so it also refreshes docRect; a box spanning 100..300 by 50..90 gives
     * (200, 70), and a null or empty box gives (0, 0).
     */
    public float[] getSelectCenter_doc_xy() {
        float[] xy = new float[2];

        RectF select_rect = getDoc_Rect();
        if (select_rect != null && !select_rect.isEmpty()) {
            xy[0] = select_rect.left + select_rect.width() / 2;
            xy[1] = select_rect.top + select_rect.height() / 2;
        }

        setCenter_doc_xy(xy);

        return centerDocXy;
    }

    public void setCenter_doc_xy(float[] center_doc_xy) {
        this.centerDocXy = center_doc_xy;
    }

    /**
     * Screen-space counterpart of getSelectCenter_doc_xy, with the same (0, 0) fallback.
     */
    public float[] getSelectCenter_screent_xy() {

        float[] xy = new float[2];

        RectF select_screent_rect = getScreent_rect();

        if (select_screent_rect != null && !select_screent_rect.isEmpty()) {
            xy[0] = select_screent_rect.left + select_screent_rect.width() / 2;
            xy[1] = select_screent_rect.top + select_screent_rect.height() / 2;
        }

        setCenter_screent_xy(xy);
        return centerScreentXy;
    }

    public void setCenter_screent_xy(float[] center_screent_xy) {
        this.centerScreentXy = center_screent_xy;
    }

    public String getSelectText() {
        setSelectText(buildSelectText());
        return selectText;
    }

    public void setSelectText(String selectText) {
        this.selectText = selectText;
    }

    /**
     * Joins each entry's code value in list order with no separator.
     */
    private String buildSelectText() {
        String s = "";
        if (selectTextList != null && !selectTextList.isEmpty()) {

            StringBuilder select_text = new StringBuilder();

            PageText[] select_text_arr = selectTextList.toArray(new PageText[selectTextList
                    .size()]);

            for (int i = 0; i < select_text_arr.length; i++) {
                PageText pageText = select_text_arr[i];
                select_text.append(pageText.getCodeValue());
            }

            s = select_text.toString();
        }

        return s;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /**
     * Moves the handles only; the handle stroke width stays as init set it from the starting
     * lineWidth.
     */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        // The new color is also written to the current app settings.
        AppSettings.current().setSelectTextColor(lineColor);
    }

    public float getPointRadius() {
        return pointRadius;
    }

    public void setPointRadius(float pointRadius) {
        this.pointRadius = pointRadius;
    }

}
