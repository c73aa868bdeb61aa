/*
 * Turns a Button into a drop-down picker. The button shows the first string of the array. A tap
 * opens a PopupWindow holding a ListView of all the strings, and picking a row shows that string
 * and passes its position to the ListViewItemClickListener. init reads comboWidth, comboHeight and
 * the view's tag, so setWidth, setHeight and an Integer tag must be set before it runs.
 */
package com.almetix.iapppdf.ui.viewer.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.almetix.iapppdf.ui.viewer.IAppPDFActivity;

public class MyCombox extends Button implements View.OnClickListener {
    private ComboAdapter adapter;
    private PopupWindow popupWindow;
    private ListView listView;
    private LinearLayout popupContent;


    /**
     * These start as WRAP_CONTENT; init, the list rows and the popup all read them.
     */
    private int comboWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int comboHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public MyCombox(Context context) {
        super(context);
    }

    public MyCombox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyCombox(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Sets up the button's look, the adapter and the popup content; the same content array backs
     * the rows and the chosen text, so a row position indexes straight into it.
     */
    @SuppressLint("NewApi")
    public void init(final Context context, final String[] content) {
        Resources res = context.getResources();
        GradientDrawable bg_drawable = new GradientDrawable();
        // White fill with a 3px red border.
        bg_drawable.setStroke(3, Color.RED);
        bg_drawable.setColor(Color.parseColor("#FFFFFFFF"));

        setLayoutParams(new LinearLayout.LayoutParams(comboWidth, comboHeight));
        setTextColor(Color.BLACK);
        setBackground(bg_drawable);
        // Horizontal padding of 5, scaled by the activity's densityCoefficient.
        setPadding((int) (5 * IAppPDFActivity.densityCoefficient), 0, (int) (5 * IAppPDFActivity.densityCoefficient), 0);
        setTextAlignment(TEXT_ALIGNMENT_CENTER);
        setOnClickListener(this);
        setData(content);

        adapter = new ComboAdapter(context, content);

        popupContent = new LinearLayout(context);
        popupContent.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        popupContent.setOrientation(LinearLayout.VERTICAL);
        popupContent.setGravity(Gravity.CENTER);

        listView = new ListView(context);
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        listView.setPadding(0, (int) (5 * IAppPDFActivity.densityCoefficient), 0, 0);
        listView.setCacheColorHint(Color.BLACK);
        listView.setDividerHeight((int) (3 * IAppPDFActivity.densityCoefficient));
        listView.setVerticalFadingEdgeEnabled(false);
        popupContent.addView(listView);

        // The tag must hold an Integer item count, or unboxing fails here. The list is sized for
        // at most five rows: with tag 8 and comboHeight 40, its height is 40*5+10 = 210.
        int data_length = (int) getTag();
        if (data_length > 5) {
            data_length = 5;
        }
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, comboHeight * data_length + 10));

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Closes the popup first, then shows the chosen string and passes its position to
                // the listener, if one is set.
                popupWindow.dismiss();
                setText(content[position]);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });

        Drawable drawable = res.getDrawable(android.R.drawable.arrow_down_float);
        // The arrow is sized from the combo size, so 120x40 gives a 40x20 arrow on the right.
        drawable.setBounds(0, 0, comboWidth / 3, comboHeight / 2);
        setCompoundDrawables(null, null, drawable, null);

    }

    private void setData(String[] str) {
        // A null or empty array leaves the text as it is.
        if (str != null && str.length > 0) {
            setText(str[0]);
            setSingleLine();
        }
    }

    private ListViewItemClickListener itemClickListener;

    public void setListViewOnClickListener(ListViewItemClickListener _ItemClickListener) {
        itemClickListener = _ItemClickListener;
    }

    /**
     * Only records the width for init and the popup; unlike Button's setWidth it does not resize
     * the view itself.
     */
    @Override
    public void setWidth(int width) {
        this.comboWidth = width;
    }

    /**
     * Only records the height for init, the rows and the arrow; the view's own height is not
     * changed here.
     */
    @Override
    public void setHeight(int height) {
        this.comboHeight = height;
    }

    /**
     * Builds one centred single-line TextView per string, each row comboHeight tall.
     */
    class ComboAdapter extends BaseAdapter {
        private String[] items;
        private Context context;

        public ComboAdapter(Context context, String[] items) {
            this.items = items;
            this.context = context;
        }


        @Override
        public int getCount() {

            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int arg0) {

            return null;
        }

        @Override
        public long getItemId(int id) {

            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            TextView textview = null;
            // A recycled row keeps its style, so only its text is reset.
            if (convertView == null) {
                textview = new TextView(context);
                textview.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, comboHeight));
                textview.setGravity(Gravity.CENTER);
                textview.setTextColor(Color.BLACK);
                textview.setSingleLine();
                textview.setTextSize(MyCombox.this.getTextSize());
            } else {
                textview = (TextView) convertView;
            }
            textview.setText(items[position]);
            return textview;
        }
    }

    @Override
    public void onClick(View v) {
        // The popup is built on the first tap at comboWidth wide and shown below the button; after
        // that each tap toggles it.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popupContent, comboWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable together with outside touch lets a tap outside the popup close
            // it, and focusable lets it take key input such as back.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAsDropDown(this, 0, 0);
        } else if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAsDropDown(this);
        }
    }

    /**
     * @Description:下拉框的列表点击事件的监听
     */
    public interface ListViewItemClickListener {
        public void onItemClick(int position);
    }


}
