package com.jalnovia.cordova.plugin.kgpdf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * 签批笔的设置（粗细、颜色、类型），保存在 SharedPreferences "pen_info"。
 */
public class SignConfigDialog {
    private final SharedPreferences preferences;
    private final String sizeKey;
    private final String colorKey;
    private final String typeKey;

    public SignConfigDialog(Context context, String sizeKey, String colorKey, String typeKey) {
        this.preferences = context.getSharedPreferences(ConstantValue.PEN_INFO, Context.MODE_PRIVATE);
        this.sizeKey = sizeKey;
        this.colorKey = colorKey;
        this.typeKey = typeKey;
    }

    public float getPenMaxSizeFromXML() {
        return preferences.getFloat(sizeKey, 5.0f);
    }

    public int getPenColorFromXML() {
        return preferences.getInt(colorKey, Color.BLACK);
    }

    public int getPenTypeFromXML() {
        return preferences.getInt(typeKey, 0);
    }
}
