/*
 * Plain holder for a card reader's serial number, mode, model and version strings, with preset
 * defaults.
 */
package sunrise;

/**
 * 读卡器信息
 */
public class ReaderInfo{

    /**
     * 读卡器序列号
     */
    public byte[] serialNumber = new byte[16];

    /**
     * 读卡器当前模式
     */
    public byte mode = (byte)0x06;

    /**
     * 读卡器型号 *
     */
    public String model = "SR-10000-011";

    /**
     * 读卡器硬件版本 *
     */
    public String hardwareVersion = "2.0";

    /**
     * 读卡器固件版本 *
     */
    public String firmwareVersion = "2.0";

    /**
     * Has no preset value, so it reads 0 until set.
     */
    public byte status;
}
