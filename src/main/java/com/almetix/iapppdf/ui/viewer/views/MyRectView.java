/*
 * Draws a red, anti-aliased 2-pixel rectangle outline, clipped at draw time to the width and
 * height passed in. reDrawRect only replaces the stored rectangle and does not invalidate, so the
 * new shape appears on the next draw.
 */
package com.almetix.iapppdf.ui.viewer.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

public class MyRectView extends View {


    private Paint paint = null;
    private final int viewWidth;
    private final int viewHeight;

    private RectF rect;
    float left;
    float top;
    float right;
    float bottom;
    public MyRectView(Context context,float left, float top, float right,
                      float bottom,boolean isStroke,int width,int height) {
        super(context);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        rect = new RectF(left,top,right,bottom);
        viewWidth = width;
        viewHeight = height;
        Log.d("Robin","MyRectView:"+left+","+top+","+right+","+bottom+","+width+","+height);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stored rect stays unclamped; clamping is redone on each draw. Example: (-10, 5, 300,
        // 400) in a 200x300 view is drawn as (0, 5, 200, 300).
        RectF clampRect = clampRect(rect.left,rect.top,rect.right,rect.bottom);
        RectF draw = new RectF(clampRect.left,clampRect.top,clampRect.right,clampRect.bottom);
        canvas.drawRect(draw, paint);
        Log.d("Robin","onDraw:"+draw.toString());

        super.onDraw(canvas);
    }

    public void reDrawRect(float left,float top,float right,float bottom){

        rect = new RectF(left,top,right,bottom);
        rect.left = left;
        rect.top = top;
        rect.right = right;
        rect.bottom = bottom;
    }

    /**
     * Only the outer edges are limited: left and top to at least 0, right and bottom to at most
     * the view size.
     */
    private RectF clampRect(float left,float top,float right,float bottom){
        if(left < 0){
            left = 0;
        }
        if(top < 0){
            top = 0;
        }
        if(right > viewWidth){
            right = viewWidth;
        }
        if( bottom > viewHeight){
            bottom = viewHeight;
        }

        return new RectF(left, top, right, bottom);
    }
}
