/*
 * A value object for one character: its code, a bounding box in four floats, optional screen and
 * display rectangles, and an index. Equality and hashing depend on the code and the box only.
 * Sorting orders characters by 5-unit horizontal bands of top, then by left within a band.
 */
package com.almetix.iapppdf.droids.mupdf.codec;

import android.graphics.RectF;

public class PageText  implements Comparable {
    /**
     * The box edges are the values that equals, hashCode and compareTo read.
     */
    public float left;
    public float top;
    public float right;
    public float bottom;
    public RectF screen_rect; //追加在屏幕位置的矩形和数据
    public RectF show_rect = null;
    public int code; //文字的code值
    /**
     * The index is not used by equals, hashCode or compareTo.
     */
    public int index;//当前文字的index值

    public PageText() {
    }

    //按坐标构造方法
    public PageText(float left, float top, float right, float bottom, char _c) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        // The char widens to its int value, so 'A' is stored as 65.
        this.code = _c;
    }


    public String getCodeValue() {
        // The number is turned into a string and parsed back, then cast to char, which keeps the
        // low 16 bits. For example, 65 gives "A".
        return String.valueOf((char) Integer.parseInt(String.valueOf(code)));
    }

    public RectF getCodeRectF() {
        return new RectF(this.left, this.top, this.right, this.bottom);
    }

    public void setCode(int code) {
        this.code = code;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getRight() {
        return right;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public float getBottom() {
        return bottom;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public RectF getScreen_rect() {
        return screen_rect;
    }

    public void setScreen_rect(RectF screen_rect) {
        this.screen_rect = screen_rect;
    }

    public RectF getShow_rect() {
        return show_rect;
    }

    public void setShow_rect(RectF show_rect) {
        this.show_rect = show_rect;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * 对于PageText，只有两个条件同时满足才相等：
     * 1、code一致
     * 2、坐标一致
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof PageText) {
            PageText question = (PageText) o;
            // The codes are compared as one-character strings, so they match when their low 16
            // bits match.
            if (this.getCodeValue().equals(question.getCodeValue())) {
                if (this.getCodeRectF().left == question.getCodeRectF().left) {
                    if (this.getCodeRectF().top == question.getCodeRectF().top) {
                        if (this.getCodeRectF().right == question.getCodeRectF().right) {
                            if (this.getCodeRectF().bottom == question.getCodeRectF().bottom) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // The (char) cast keeps this consistent with equals, which compares only the low 16 bits
        // of code.
        int result = (char) code;
        // Adding 0.0f turns -0.0f into +0.0f. This gives both zeros the same hash, since equals
        // treats them as equal through ==.
        result = 31 * result + Float.floatToIntBits(left + 0.0f);
        result = 31 * result + Float.floatToIntBits(top + 0.0f);
        result = 31 * result + Float.floatToIntBits(right + 0.0f);
        result = 31 * result + Float.floatToIntBits(bottom + 0.0f);
        return result;
    }

    @Override
    public int compareTo(Object that) {
        if (that instanceof PageText) {
            PageText that2 = (PageText) that;
            // Tops in the same 5-unit band count as one row. For example, tops 12 and 14 both
            // floor to band 2 and are ordered by left, but tops 14 and 15 give bands 2 and 3 and
            // are ordered by top.
            if ((int) Math.floor(this.top / 5) == (int) Math.floor(that2.getTop() / 5)) {
                return Float.compare(this.left, that2.getLeft());
            }
            return Float.compare(this.top, that2.getTop());
        } else {
            throw new ClassCastException("不能转换为指定类型的对象...");
        }
    }

}
