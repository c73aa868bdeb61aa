package com.nordemex.sdk.nfc;

/**
 * 寻卡结果回调：找到身份证时给出其 NFcB 通道，否则为 null
 */
public interface ICallbackOnCard {
    void result(NFcB nfcb);
}
