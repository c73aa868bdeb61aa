package com.dralero.mid.inf;

import com.dralero.mid.exception.DraleroApiException;

/**
 * 国密M1卡接口
 */
public interface HsM1CardInf {
    // 默认超时时间
    int DEFAULT_RECV_TIMEOUT = 10 * 1000;
    // 检测卡超时时间
    int LISTREN_CARD_TIMEOUT = 30 * 1000;
    // 卡箱在卡槽搜索方式
    int SEARCH_CARD_TYPE_IN_CARBIN = 1;
    // 卡箱在卡箱搜索方式
    int SEARCH_CARD_TYPE_OUT_CARBIN = 2;
    // 卡箱卡槽读写卡方式
    int READ_CARD_TYPE_SLOT = 1;
    // 卡箱读写卡方式
    int READ_CARD_TYPE_CABIN = 2;
    // 卡箱状态 容器内无卡
    int CONTAINER_STATE_EMPTY = 3;
    // 卡箱状态 容器内无空间
    int CONTAINER_STATE_FULL = 2;
    // 卡箱状态 正常
    int CONTAINER_STATE_NOMAL = 1;

    /**
     * 外设初始化
     * 
     * @throws DraleroApiException.DevOperateException
     */
    void open() throws DraleroApiException.DevOperateException;

    /**
     * 外设反初始化
     * 
     * @throws DraleroApiException.DevOperateException
     */
    void close() throws DraleroApiException.DevOperateException;

    /**
     * 监听卡片插入操作
     * 
     * @param timeout
     * @param listener
     */
    void listernCardInsert(int timeout, CardInsertListener listener);

    /**
     * 取消监听
     */
    void cancelListern();

    /**
     * 强制推出卡片
     * 
     * @throws DevOperateException
     */
    boolean forcePopCard() throws DraleroApiException.DevOperateException;

    /**
     * 卡片下吐
     * 
     * @throws DevOperateException
     */
    boolean popCard() throws DraleroApiException.DevOperateException;

    /**
     * 卡片入箱
     * 
     * @return
     * @throws DevOperateException
     */
    boolean popCardToCabin() throws DraleroApiException.DevOperateException;

    /**
     * 卡片上吐
     * 
     * @throws DevOperateException
     */
    boolean pushCard() throws DraleroApiException.DevOperateException;

    /**
     * 卡片寻卡
     * 
     * @param searchType 寻卡方式 SEARCH_CARD_TYPE_IN_CARBIN or SEARCH_CARD_TYPE_OUT_CARBIN
     * @throws DevOperateException
     */
    int searchCard(int searchType) throws DraleroApiException.DevOperateException;

    /**
     * 蜂鸣器
     * 
     * @throws DevOperateException
     */
    void beep() throws DraleroApiException.DevOperateException;

    /**
     * 读取卡箱状态
     * 
     * @return CONTAINER_STATE_EMPTY 容器内无卡 CONTAINER_STATE_FULL 容器内无空间
     *         CONTAINER_STATE_NOMAL 正常
     * @throws DevOperateException
     */
    int getCardContainerState() throws DraleroApiException.DevOperateException;

    /**
     * 写ID卡数据
     * 
     * @param data 数据
     * @param keys 秘钥
     * @param keyType 密钥类型(0xAA 卡箱密钥) (0xBB 卡槽密钥)
     * @throws DevOperateException
     */
    byte[] writeData(byte[] data, byte[] keys, byte keyType) throws DraleroApiException.DevOperateException, Exception;

    /**
     * 读取ID卡数据
     * 
     * @param outLength 读取长度
     * @param keys 秘钥
     * @param keyType 密钥类型(0xAA 卡箱密钥) (0xBB 卡槽密钥)
     * @throws DraleroApiException.DevOperateException
     */
    byte[] readData(int outLength, byte[] keys, byte keyType) throws DraleroApiException.SocketReadTimeoutException, DraleroApiException.DevOperateException, Exception;

    /**
     * 写卡号
     * 
     * @param data
     * @return 是否写卡号成功
     */
    int writeUsb(byte[] data);

    /**
     * 读取卡号
     * 
     * @param outLength
     * @return
     */
    byte[] readUsb(int outLength);

    /**
     * Callback for listernCardInsert. Each method names one way a listen can end: card inserted,
     * timeout, cancelListern, or a device error.
     */
    public interface CardInsertListener {
        /**
         * 监听到卡插入成功
         */
        void onCardInsert();

        /**
         * 监听超时
         */
        void onListnerTimeout();

        /**
         * 监听被取消
         */
        void onCanceled();

        /**
         * 设备发生错误
         */
        void onDevError();
    }
}
