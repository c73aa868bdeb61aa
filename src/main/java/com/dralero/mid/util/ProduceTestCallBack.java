package com.dralero.mid.util;

/** 生产测试回调 */
public interface ProduceTestCallBack {
}
