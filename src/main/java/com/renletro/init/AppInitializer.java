package com.renletro.init;

import android.content.Context;

import com.renletro.emv.EmvManager;
import com.renletro.language.LanguageUtils;

/**
 * First step of the application start: language and terminal state get the application context.
 */
public class AppInitializer {
    public static void init(Context context) {
        LanguageUtils.getInstance().setContext(context);
        EmvManager.getInstance().init(context);
    }
}
