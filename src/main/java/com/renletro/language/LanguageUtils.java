/*
 * Chooses between a Chinese and an English string based on the system locale of a stored Context.
 * A single lazily created instance is shared. setContext must be called before localize, because
 * detectLanguage reads the locale again on every call.
 */
package com.renletro.language;

import android.content.Context;

import com.renletro.log.Logger;

public class LanguageUtils {
    // --------------------------------------------------------------------------
// IField
// --------------------------------------------------------------------------
    private static LanguageUtils instance;
    private Context context;
    /**
     * 1:中文 2:英文
     */
    private int language;

    // --------------------------------------------------------------------------
// ICreator
// --------------------------------------------------------------------------
    private LanguageUtils() {
    }

    /**
     * 获取对象
     *
     * @return
     */
    public static LanguageUtils getInstance() {

        // Creation happens under the class lock, so concurrent first calls still create only one
        // instance.
        synchronized (LanguageUtils.class) {
            if (instance == null) {
                instance = new LanguageUtils();
            }
        }
        return instance;
    }

    // --------------------------------------------------------------------------
// IMethod
// --------------------------------------------------------------------------

    /**
     * 检测语言
     *
     * @return
     */
    private int detectLanguage() {
        try {
            // Only the language code is checked: zh gives 1, en gives 2, and anything else falls
            // back to 1, Chinese.
            String currentLanguage = context.getResources().getConfiguration().locale.getLanguage().toString();
            if (currentLanguage.equals("zh")) {
                Logger.logError(getClass(), "当前系统语言为中文");
                language = 1;
            } else if (currentLanguage.equals("en")) {
                Logger.logError(getClass(), "The current system language is English");
                language = 2;
            } else {
                Logger.logError(getClass(), "当前系统语言为默认");
                language = 1;
            }
        } catch (NullPointerException e) {
            // Without a Context the NullPointerException is caught and language keeps its previous
            // value. That value is 0 before any successful detection, and localize then returns
            // the Chinese string.
            Logger.logInfo(getClass(), "LanguageUtils未初始化，请先调用LanguageUtils.getInstanse().init(context);进行初始化");
        }
        return language;
    }

    /**
     * 本地化语言
     *
     * @return
     */
    public String localize(String chineseString, String englishString) {
        int currentLanguage = detectLanguage();
        // Only code 2 selects English; 1, 0 or any other value returns chineseString. For example,
        // a device set to fr gives 1 and the Chinese text.
        switch (currentLanguage) {
            case 2:
                return englishString;
            default:
                return chineseString;
        }
    }

    // --------------------------------------------------------------------------
// IGetterAndSetter
// --------------------------------------------------------------------------

    // -----setter-----
    public void setContext(Context context) {
        this.context = context;
    }
}
