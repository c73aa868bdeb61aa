/*
 * Supplies page thumbnail items for a horizontal strip: each item is a vertical LinearLayout with
 * a 1-based page label above that page's bitmap from the SparseArray. getView either reuses a
 * passed-in layout through the ViewHolder kept in its tag or builds a new one, then fills in the
 * label and image for the position. The selected position's bitmap is drawn enlarged by a factor
 * of 1.1.
 */
package com.almetix.iapppdf.ui.viewer.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almetix.iapppdf.common.bitmaps.ByteBufferBitmap;
import com.almetix.iapppdf.company.common.BitmapUtil;

public class HorizontalScrollViewAdapter {

    private Context context;
    /**
     * Keyed by page index; getView looks pages up by position, so every position it is asked for
     * needs an entry.
     */
    private SparseArray<ByteBufferBitmap> bitmaps;
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    private int textSize = 16;

    /**
     * -1 means no item is selected.
     */
    private int selectPos = -1;

    public HorizontalScrollViewAdapter(Context context, SparseArray<ByteBufferBitmap> data) {
        this.context = context;
        this.bitmaps = data;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
    }

    /**
     * Only affects labels created afterwards; reused items keep their size.
     */
    public void setTextSize(int size) {
        this.textSize = size;
    }

    /**
     * Returns the previous position so the caller can rebuild both the old and the new item.
     */
    public int setSelectPos(int pos) {
        int oldPos = selectPos;
        selectPos = pos;
        return oldPos;
    }

    public void updateData(SparseArray<ByteBufferBitmap> data) {
        // The adapter does not refresh any items itself after the swap.
        this.bitmaps = data;
    }

    public int getCount() {
        return bitmaps.size();
    }

    public View getView(int pos, LinearLayout convertView) {

        Log.d("tbz", "pos = " + pos + ", selectpos = " + selectPos);
        ViewHolder vh;
        // A null layout gets a new item with 8 dp side padding and 2 dp around the image.
        if (convertView == null) {
            vh = new ViewHolder();

            convertView = new LinearLayout(context);
            LinearLayout.LayoutParams layoutParamsRoot = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
                    , LinearLayout.LayoutParams.WRAP_CONTENT);
            convertView.setLayoutParams(layoutParamsRoot);
            int padding = (int) (8F * displayMetrics.density);
            convertView.setPadding(padding, 0, padding, 0);
            convertView.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams layoutParamsText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
                    , LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsText.gravity = Gravity.CENTER_HORIZONTAL;
            TextView v = new TextView(context);
            v.setTextColor(Color.BLACK);
            v.setTextSize(this.textSize);
            convertView.addView(v, layoutParamsText);
            vh.textView = v;

            LinearLayout.LayoutParams layoutParamsImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
                    , LinearLayout.LayoutParams.WRAP_CONTENT);
            ImageView iv = new ImageView(context);
            int padding_img = (int) (2F * displayMetrics.density);
            iv.setPadding(padding_img, padding_img, padding_img, padding_img);
            iv.setScaleType(ImageView.ScaleType.CENTER);
            iv.setAdjustViewBounds(true);
            convertView.addView(iv, layoutParamsImage);
            vh.imageView = iv;

            convertView.setTag(vh);
        } else {
            // Reused items carry their holder in the tag, so the children need not be looked up
            // again.
            vh = (ViewHolder) convertView.getTag();
        }
        ByteBufferBitmap bbb = bitmaps.get(pos);
        // The stored buffer is turned into a Bitmap on every call.
        Bitmap b = bbb.toBitmap().getBitmap();
        if (selectPos == pos) {
            b = BitmapUtil.scaleBitmap(b, 1.1f);
        }
        vh.imageView.setImageBitmap(b);
        // Position 0 is labelled as page 1.
        vh.textView.setText("第" + (pos + 1) + "页");

        return convertView;
    }

    private class ViewHolder {
        TextView textView;
        ImageView imageView;
    }
}
