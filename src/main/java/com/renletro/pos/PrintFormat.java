package com.renletro.pos;

/**
 * 点阵打印格式：对齐方式与打印机事件（0 未知错误，1 缺纸，2 卡纸，3 正常，4 高温，5 连接成功，6 连接失败）
 */
public class PrintFormat {
    public enum Align {
        LEFT, CENTER, RIGHT
    }

    public interface EventListener {
        void onEvent(int what, String detail);
    }
}
