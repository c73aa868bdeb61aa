package com.dralero.mid.util;

/** 按键事件回调 */
public interface KeyEventCallBack {
}
