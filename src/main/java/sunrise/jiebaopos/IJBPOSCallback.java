package sunrise.jiebaopos;

/**
 * 捷宝POS读写卡结果回调
 */
public interface IJBPOSCallback {
    void callback(String result);
}
