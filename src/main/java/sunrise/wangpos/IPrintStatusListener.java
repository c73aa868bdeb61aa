package sunrise.wangpos;

/**
 * 打印机状态回调：0 未知错误，1 缺纸，2 卡纸，3 正常，4 高温，5 连接成功，6 连接失败
 */
public interface IPrintStatusListener {
    void printerCallback(int status);
}
