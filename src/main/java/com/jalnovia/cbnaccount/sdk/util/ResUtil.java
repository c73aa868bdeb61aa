package com.jalnovia.cbnaccount.sdk.util;

import android.content.Context;

public class ResUtil {

    public static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
