/*
 * Shows a horizontal strip of page item views from a HorizontalScrollViewAdapter and keeps only a
 * window of visibleCount views loaded. Scrolling past one item width drops the leftmost view and
 * appends the next index. Scrolling back to zero drops the rightmost view, inserts the previous
 * index at the front and scrolls by one item width so that the content holds still. viewIndexMap
 * links each loaded view to its adapter index, which the click handler uses to move the selection
 * through the adapter. Build the view, optionally call setStartIndex, then initData: it measures
 * an item and fills the first window.
 */
package com.almetix.iapppdf.ui.viewer.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.almetix.iapppdf.ui.viewer.IAppPDFActivity;

import java.util.HashMap;
import java.util.Map;

public class MyHorizontalScrollView extends HorizontalScrollView implements View.OnClickListener {

    private LinearLayout contentLayout;
    private HorizontalScrollViewAdapter adapter;
    private int visibleCount;                        //父组件可见的View的数量
    /**
     * Holds the adapter index of the rightmost loaded view: populateItems leaves it at the last
     * index added, and the load methods move it by one.
     */
    private int currentIndex;                    //指定索引对应的View将会被显示在第一个位置
    /**
     * Set only by the IAppPDFActivity constructor; the other constructors leave it at 0.
     */
    private int pageCount;
    private int childWidth;                        //每个条目的宽度
    private int childHeight;                      //每个条目的高度
    private int screenWidth;

    private OnItemClickListener itemClickListener;

    private OnCurrentItemChangeListener currentItemChangeListener;

    /**
     * Every item view in contentLayout maps to its adapter index; each add and remove of an item
     * view updates this map.
     */
    private Map<View, Integer> viewIndexMap = new HashMap<View, Integer>();
    private View progressView;
    /**
     * Adapter index of the leftmost loaded view.
     */
    private int firstIndex;
    private int backgroundColor;
    private int itemHeight;

    public MyHorizontalScrollView(Context context) {
        super(context);
        initViews(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public MyHorizontalScrollView(IAppPDFActivity context, int currentPageIndex, int height, int run_color) {
        super(context);
        // Items get 10% extra height, so 100 becomes 110; this and backgroundColor must be set
        // before initViews reads them.
        itemHeight = (int) (height * 1.1f);
        backgroundColor = run_color;
        pageCount = context.getPageCount();
        // A current page of 5 gives firstIndex 6; a page of 0 or 1 starts at 0.
        if (currentPageIndex > 1) {
            firstIndex = currentPageIndex + 1;
        } else {
            firstIndex = 0;
        }
        initViews(context);
    }

    private void initViews(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        setHorizontalScrollBarEnabled(false);
        // 8dp of padding, converted with the display density.
        int padding = (int) (8 * outMetrics.density);

        setPadding(padding, padding, padding, padding);
        setBackgroundColor(backgroundColor);
        setSmoothScrollingEnabled(true);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The strip is the item height plus 42dp, which covers the padding.
        lp.height = itemHeight + (int) (42 * outMetrics.density);
        setLayoutParams(lp);
        LinearLayout ll = new LinearLayout(context);
        ll.setGravity(Gravity.CENTER);
        //水平滚动视图中添加线性布局
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        ll.setLayoutParams(params);
        // This single LinearLayout child becomes contentLayout; later methods fetch it with
        // getChildAt(0).
        addView(ll);
    }

    /**
     * 在哪里显示进度条指示视图
     *
     * @param view 进度条指示视图
     */
    public void showProgressView(View view) {
        // The view is appended after the item views and is not added to viewIndexMap.
        if (view != null) {
            progressView = view;
            if (contentLayout == null) {
                contentLayout = (LinearLayout) getChildAt(0);
            }
            contentLayout.addView(progressView);
        }
    }

    /**
     * 隐藏进度条指示视图
     */
    public void hideProgressView() {
        if (progressView != null) {
            if (contentLayout == null) {
                contentLayout = (LinearLayout) getChildAt(0);
            }
            contentLayout.removeView(progressView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Refreshes contentLayout from the only child on each measure pass.
        contentLayout = (LinearLayout) getChildAt(0);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int scrollX = getScrollX();
                Log.v("tbz", "scrollX = " + scrollX);
                //if隐藏在左边的宽度 >= 单个item条目 宽度,需要重新加载新的元素
                if (scrollX >= childWidth) {
                    loadNextItem();
                }
                //当前首项索引>0 并且一个item被完全显示在屏幕
                if (scrollX == 0) {
                    loadPreviousItem();
                }
                break;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * 加载下一条 项目 view
     */
    private void loadNextItem() {
        // Stops at the last page or the last adapter item, whichever comes first.
        if (currentIndex == pageCount - 1 ||
                currentIndex == adapter.getCount() - 1) {
            return;
        }
        //重置水平滚动视图的位置
        scrollTo(0, 0);
        viewIndexMap.remove(contentLayout.getChildAt(0));

        contentLayout.removeViewAt(0);

        View view = adapter.getView(++currentIndex, null);
        view.setOnClickListener(this);
        contentLayout.addView(view);
        viewIndexMap.put(view, currentIndex);

        //首项索引后移
        firstIndex++;

        if (currentItemChangeListener != null) {
            notifyCurrentImgChanged(true);
        }
    }

    /**
     * 加载前一条 项目 view
     */
    private void loadPreviousItem() {
        if (firstIndex == 0) {
            return;
        }

        // This is the item just left of the window: with visibleCount 4 and currentIndex 9, views
        // 6..9 are loaded and index is 5.
        int index = currentIndex - visibleCount;
        if (index >= 0) {
            //获取到下标的索引
            int oldIndex = contentLayout.getChildCount() - 1;
            //移除view
            viewIndexMap.remove(contentLayout.getChildAt(oldIndex));
            contentLayout.removeViewAt(oldIndex);
            //添加view
            View view = adapter.getView(index, null);
            viewIndexMap.put(view, index);
            contentLayout.addView(view, 0);
            view.setOnClickListener(this);

            //隐藏了一个column的宽度
            scrollTo(childWidth, 0);
            currentIndex--;
            firstIndex--;


            if (currentItemChangeListener != null) {
                notifyCurrentImgChanged(false);
            }
        }
    }

    /**
     * It takes effect only if called before initData, because populateItems starts from
     * firstIndex.
     */
    public void setStartIndex(int startindex) {
        firstIndex = startindex;
        Log.d("tbz", "mFirstIndex = " + firstIndex);
    }

    /**
     * 初始化数据并动态加载view
     */
    public void initData(HorizontalScrollViewAdapter adapter) {
        this.adapter = adapter;
        contentLayout = (LinearLayout) getChildAt(0);
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.LEFT;
        contentLayout.setLayoutParams(params);
        //获取到第一条view
        View view = this.adapter.getView(firstIndex, null);
        contentLayout.addView(view);
        //判断是否是父容器第一次加载初始化view
        if (childWidth == 0 && childHeight == 0) {
            int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            //强制这个view测量自己
            view.measure(w, h);
            //得到item view 的宽高
            childWidth = view.getMeasuredWidth();
            childHeight = view.getMeasuredHeight();
            Log.v("tbz", "mChildWidth = " + childWidth);

            //计算出父组件可见的View的数量
            visibleCount = (screenWidth / childWidth) + 2;
            if (visibleCount > this.adapter.getCount()) {
                visibleCount = this.adapter.getCount();
            }
        }
        populateItems(visibleCount);
        //加载一屏数据  -- 多少条数据能覆盖
    }

    private void populateItems(int visibleCount) {
        contentLayout = (LinearLayout) getChildAt(0);
        contentLayout.removeAllViews();
        viewIndexMap.clear();
        // i and j advance together, creating views firstIndex through firstIndex+visibleCount-1,
        // registering each in the map and leaving currentIndex at the last one.
        for (int i = firstIndex, j = firstIndex; j < (firstIndex + visibleCount); i++, j++) {
            View view = adapter.getView(i, null);
            view.setOnClickListener(this);
            contentLayout.addView(view);
            viewIndexMap.put(view, i);
            currentIndex = i;
        }
        if (currentItemChangeListener != null) {
            notifyCurrentImgChanged(true);
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks leave the selection unchanged.
        if (itemClickListener == null) {
            return;
        }
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            contentLayout.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
        }
        int pos = viewIndexMap.get(v);
        // setSelectPos returns the previous selection. If that view is still loaded it is rebound
        // in place with getView, and then so is the clicked view, so the adapter repaints both
        // selection states.
        int old_pos = adapter.setSelectPos(pos);
        Log.d("tbz", "old_pos = " + old_pos);
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            int index = viewIndexMap.get(contentLayout.getChildAt(i));
            if (index == old_pos) {
                adapter.getView(old_pos, (LinearLayout) contentLayout.getChildAt(i));
            }
        }
        adapter.getView(pos, (LinearLayout) v);
        contentLayout.invalidate();
        contentLayout.requestLayout();
        itemClickListener.onClick(v, viewIndexMap.get(v));
    }

    /**
     * This calls currentItemChangeListener directly, so it must be set first; the internal callers
     * check it.
     */
    public void notifyCurrentImgChanged(boolean isNext) {
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            contentLayout.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
        }
        currentItemChangeListener.onCurrentItemChanged(isNext);
    }

    public interface OnItemClickListener {
        void onClick(View view, int pos);
    }

    public interface OnCurrentItemChangeListener {
        void onCurrentItemChanged(boolean isNext);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnCurrentItemChangeListener(OnCurrentItemChangeListener mListener) {
        currentItemChangeListener = mListener;
    }
}
