package com.renletro.icardreader.tools;

import android.content.Context;

import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.reader.ReaderConfig;

/**
 * Host side of an ID card read. It supplies context and config, performs the open, auth and read
 * exchanges, and receives messages, error codes or the decoded card.
 */
public interface IdCardReaderCallback {


    /**
     * 获取 Context
     *
     * @return context
     */
    Context getmContext();

    /**
     * 打开
     *
     * @return 返回
     */
    byte[] openId();

    /**
     * 验证
     *
     * @param bytes 数据
     * @return 返回
     */
    byte[] authId(byte[] bytes);

    /**
     * 读取信息
     *
     * @param bytes 数据
     * @return 返回
     */
    byte[] readInfo(byte[] bytes);

    /**
     * 数据回掉
     */
    void handlerMessage(int cmd, Object message);

    /**
     * 返回错误码
     *
     * @param code
     */
    void handlerError(int code);

    /**
     * 读取身份证信息
     *
     * @param idCard IdentityCardZ
     */
    void readIDSuccess(IdentityCardZ idCard);

    /**
     * 获取参数
     *
     * @return ManagerInfo
     */
    ReaderConfig getManagerInfo();
}
