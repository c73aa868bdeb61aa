package com.cylalix.smartpos.tysmartposapi.modules.pos;

import com.cylalix.smartpos.tysmartposapi.OperationResult;
import com.cylalix.smartpos.tysmartposapi.ccid.listener.TYCcidListener;
import com.cylalix.smartpos.tysmartposapi.ccid.listener.TYSecurityChipStartedListener;
import com.cylalix.smartpos.tysmartposapi.modules.pos.inner.DeviceInfo;
import com.cylalix.smartpos.tysmartposapi.modules.pos.inner.DeviceVersion;

/**
 * pos机控制接口
 */

public interface PosTerminal {

    /**
     *  IC卡交易取消
     */
    void cancel();

    /**
     *  删除system目录下的文件或文件夹
     * @param path
     * @return
     */
    boolean deleteSysFile(String path);

    /**
     * 是否禁用系统顶端栏
     * @param keyCode
     * @return
     */
    boolean disableStatusBar(int[] keyCode);

    /**
     * 获取交易流水号和批次号
     * @return
     */
    String[] getBatchAndFlowNo();

    /**
     * 获取设备信息
     * @return
     */
    DeviceInfo getDeviceInfo();

    /**
     * 获取设备KSN
     * @return
     */
    String getDeviceKSN();

    /**
     * 获取设备型号
     * @return
     */
    String getDevicePN();

    /**
     * 获取设备SN
     * @return
     */
    String getDeviceSN();

    /**
     * 获取设备版本信息
     * @return
     */
    DeviceVersion getDeviceVersion();

    /**
     * 获取log日志
     * @return
     */
    String getLogcat(boolean flag);

    /**
     * 获取商户号和终端号
     * @return
     */
    String[] getMerchantAndTerminalNo();

    /**
     * 获取属性
     * @return
     */
    String getProperties(String key,String defaultValue);


    /**
     *  安装apk指定路径的文件，即使安装失败，也不会影响当前正在运行的APK
     * @param filePath  apk文件所在位置的绝对路径
     * @return 是否安装apk成功
     */
    boolean installApp(String filePath);

    /**
     * 是否处于调试模式
     * @return
     */
    boolean isDebugMode();

    /**
     * 判断对应路径的文件是否存在
     * @param filePath  system路径下文件的绝对路径
     * @return 判断是否存在，存在返回true
     */
    boolean isFileExist(String filePath);

    /**
     * 判断某个包是否处于前台
     * @param packageName
     * @return
     */
    boolean isForeground(String packageName);

    /**
     *  加载指定路径的文本文件
     * @param filePath  文件路径，相对于system目录的路径
     * @return  文件内容
     */
    String loadSysFile(String filePath);

    /**
     *  读取自定义数据
     * @param type 读取的地址
     * @return 返回类型码、是否成功、数据
     */
    OperationResult readCustomData(int type);

    /**
     * 重启
     */
    void reboot();

    /**
     * 恢复出厂
     */
    void recovery();

    /**
     * 将给定的内容保存到指定的文本文件
     * @param filePath  文件路径，相对于system目录的路径
     * @param data  文件内容
     * @param append    是否已追加方式写入
     * @return  是否写入成功
     */
    boolean saveSysFile(String filePath,String data,boolean append);


    /**
     *  添加apn，name：APN的名字如CMNET， apn：APN（例如：cmnet，uniwap），
     *  userName：APN的用户名，password：APN的密码
     * @param name
     * @param apn
     * @param userName
     * @param password
     * @return 是否设置成功
     */
    boolean setAPN(String name, String apn, String userName, String password);


    /**
     * 监听智能卡是否插入/拔出
     * @param listener
     */
    void setCcidListener(TYCcidListener listener);

    /**
     * 设置默认启动的Launcher应用
     * @param pkgName 应用包名
     * @param clsName 应用类名
     * @return
     */
    boolean setLauncherApp(String pkgName, String clsName);

    /**
     * 设置调试级别
     * @param logLevel  0~5,高于此级别的log不打印
     */
    void setLogLevel(int logLevel);



    /**
     *  设置属性
     * @param propertyName
     * @param propertyValue
     * @return
     */
    boolean setProperties(String propertyName, String propertyValue);

    /**
     * 设置安全芯片是否启动监听
     * @param listener
     */
    void setSecurityChipStartedListener(TYSecurityChipStartedListener listener);

    /**
     * 设置系统时间
     * @param time  时间格式，YYYYMMDDhhmmss，例如：20140724174345
     * @return 是否修改成功
     */
    boolean setSystemClock(String time);

    /**
     * 启用/禁用指定app
     * @param packageName 应用包名
     * @param enable    true:启用，false:禁用
     * @return 是否切换成功
     */
    boolean switchAppEnable(String packageName, boolean enable);

    /**
     * 打开/关闭GPS开关
     * @param enable true: 打开，false: 关闭
     * @return 是否设置成功
     */
    boolean switchGPS(boolean enable);


    /**
     * 智能芯片收发C-APDU命令
     * @param cmd  c-APDU命令;
     * @return 操作结果的R-APDU数据
     */
    OperationResult transceive(String cmd);

    /**
     * 智能芯片收发C-APDU命令
     * @param cmd  c-APDU命令;
     * @return 操作结果的R-APDU数据
     */
    byte[] transceive(byte[] cmd);

    /**
     *  卸载指定应用程序
     * @param packageName
     * @return  是否卸载apk成功
     */
    boolean uninstallApp(String packageName);

    /**
     * 设置交易流水号和批次号(6位十进制数字，如：099990)
     * @param batchNo 为公用批次号
     * @param flowNo 为公用流水号
     * @return TY_EXECUTE_SUCCESS:设置成功
     */
    int updateBatchAndFlowNo(String batchNo, String flowNo);

    /**
     * 设置商户号和终端号
     * @param merchantNo
     * @param terminalNo
     * @return
     */
    int updateMerchantAndTerminalNo(String merchantNo, String terminalNo);


    /**
     *   将指定字符串数据写到自定义地址中:type:0~255  writeLen: 1~40
     * @param type 写入的地址
     * @param string 写入的数据
     */
    int writeCustomData(int type, String string);
}
