/*
 * Single-line, centered edit field that shrinks its font so the current text fits its width. init
 * must be called after construction: it applies the stored width and height as layout params,
 * styles the box, and records the starting text size and the measuring paint that fitTextSize
 * needs. Each measure pass and each text change then runs fitTextSize, which binary-searches a
 * size between a tenth of the starting size and the starting size.
 */
package com.almetix.iapppdf.ui.viewer.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.almetix.iapppdf.ui.viewer.IAppPDFActivity;

/**
 * 大小随输入的文字变化的EditText
 */
public class AdjustableSizeEditText extends EditText {

    // 原始大小
    private float originalTextSize;
    /**
     * Scratch paint for measuring candidate sizes, so the view's own paint is not changed during
     * the search.
     */
    private Paint textPaint;

    /**
     * Used only by init's layout params; the setWidth and setHeight overrides store values here.
     */
    private int width = LinearLayout.LayoutParams.WRAP_CONTENT;
    private int height = LinearLayout.LayoutParams.WRAP_CONTENT;

    public AdjustableSizeEditText(Context context) {
        super(context);
    }

    public AdjustableSizeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustableSizeEditText(
            Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must run before the view is laid out, since fitTextSize uses textPaint as soon as the width
     * is positive.
     */
    @SuppressLint("NewApi")
    public void init() {

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);

        setLayoutParams(lp);

        textPaint = new Paint();
        textPaint.set(this.getPaint());
        originalTextSize = this.getTextSize();

        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(3, 0xffff0000);
        drawable.setColor(Color.parseColor("#FFFFFFFF"));
        this.setBackground(drawable);
        this.setPadding((int) (5 * IAppPDFActivity.densityCoefficient), 0,
                (int) (5 * IAppPDFActivity.densityCoefficient), 0);
        this.setTextColor(Color.BLACK);
        this.setSingleLine(true);
        this.setTextAlignment(TEXT_ALIGNMENT_CENTER);

    }

    private void fitTextSize(String text, int editTextWidth) {

        // 如果此EditText view已经创建好了
        if (editTextWidth > 0) { // 去掉padding等的宽度
            int availableWidth = editTextWidth - this.getTotalPaddingLeft()
                    - this.getTotalPaddingRight();

            // Search bounds: 40 px text starts at 40 and 4 and narrows until they are at most half
            // a pixel apart. The lower bound is what gets applied; it fits unless even a tenth of
            // the starting size is too wide.
            float trySize = originalTextSize;
            float smallestSize = originalTextSize / 10;

            textPaint.set(this.getPaint());

            while (trySize - smallestSize > 0.5f) {
                // 二分法(dichotomy)
                float middleSize = (trySize + smallestSize) / 2;
                textPaint.setTextSize(middleSize);

                // calculate the measured text size
                if (textPaint.measureText(text) >= availableWidth) {
                    // 太大
                    trySize = middleSize; // try a smaller size
                } else {
                    smallestSize = middleSize; // try a larger size
                }
            }
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallestSize);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the spec size as the width whatever the spec mode, and keeps the height that super
        // measured.
        int editTextWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        fitTextSize(this.getText().toString(), editTextWidth);
        setMeasuredDimension(editTextWidth, this.getMeasuredHeight());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start,
                                 int before, int after) {
        // getWidth is 0 before the first layout, and fitTextSize skips that case.
        fitTextSize(text.toString(), this.getWidth());

    }

    /**
     * Does not resize the view directly; the value takes effect the next time init runs.
     */
    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

}
