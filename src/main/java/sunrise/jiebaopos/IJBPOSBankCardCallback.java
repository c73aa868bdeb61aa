package sunrise.jiebaopos;

/**
 * 银行卡信息回调，形如 "PAN:卡号,TRACK:有效期"
 */
public interface IJBPOSBankCardCallback {
    void getInfo(String info);
}
