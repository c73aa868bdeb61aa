package com.tormerix.base.application;

import android.content.Context;
import android.os.Build;

import com.renletro.language.LanguageUtils;

/**
 * Base of the device interfaces handed to the web page: the Android context and the argument checks
 * (each throws an Exception naming the argument).
 */
public class BaseInterface {
    protected Context androidContext;

    private static Exception fail(String zh, String en) {
        return new Exception(LanguageUtils.getInstance().localize(zh, en));
    }

    protected void validateNull(Object value, String name) throws Exception {
        if (value == null) throw fail(name + "不可为null", name + " cannot be null");
    }

    protected void validateMinNumber(long value, String name, long min) throws Exception {
        if (value < min) throw fail(name + "不可小于" + min + ":" + value, name + " cannot be less than " + min + ":" + value);
    }

    protected void validateMaxNumber(long value, String name, long max) throws Exception {
        if (value > max) throw fail(name + "不可大于" + max + ":" + value, name + " cannot be greater than " + max + ":" + value);
    }

    protected void validateEqual(int value, String name, int expected) throws Exception {
        if (value != expected) throw fail(name + "必须为" + expected + ":" + value, name + " must be " + expected + ":" + value);
    }

    protected void validateInclude(int value, String name, int[] allowed) throws Exception {
        for (int a : allowed) {
            if (a == value) return;
        }
        throw fail(name + "取值不在范围内:" + value, name + " is not an allowed value:" + value);
    }

    /** The W9110 model has no secure key store: key and PIN functions are refused on it. */
    protected void validateW9110() throws Exception {
        if ("W9110".equalsIgnoreCase(Build.MODEL)) {
            throw fail("W9110机型不支持此功能", "The W9110 model does not support this function");
        }
    }
}
