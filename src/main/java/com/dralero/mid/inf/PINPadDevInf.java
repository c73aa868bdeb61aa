package com.dralero.mid.inf;

import com.dralero.mid.bean.PINPadUtil;
import com.dralero.mid.util.KeyEventCallBack;
import com.dralero.mid.util.ProduceTestCallBack;

/**
 * pinPad 密码键盘接口类
 */

public interface PINPadDevInf {
	 /**
	  * 串口、USB模式下调用此API前请确保已成功调用<code>open</code>接口
	  */
	 public PINPadUtil.GetPINPadVersion getPinpadVer() throws Exception;

	/**
	 * 打开密码键盘设备
	 * 必须先调用后，才可以调用其它 pinpad 方法，请确保调用成功
	 */
	public void open() throws Exception;

	/**
	 * 关闭密码键盘设备
	 */
	public void close() throws Exception;

	/**
	 * 设置密码键盘事件监听
	 * @param listener
	 */
	public void eventListener(PINPadUtil.PINPadEventListener listener) throws Exception;
	
	/**
	 * 此接口用于执行四个加解密相关指令
	 * @param eds
	 * <p>
	 * eds instanceof PINPadUtil.EncryptCmd       加密
	 * eds instanceof PINPadUtil.DecryptCmd       解密
	 * eds instanceof PINPadUtil.StorageCmd       存储明文数据
	 * eds instanceof PINPadUtil.StorageCipherCmd 存储密文数据
	 */
	public byte[] encryptAndDecryptAndStorage(PINPadUtil.EDSCmd eds) throws Exception;

	/**
	 * 此接口用于执行RSA非对称算法加解密
	 * @param edr
	 * <p>
	 * edr instanceof PINPadUtil.PublicKeyEncryptCmd  公钥加密
	 * edr instanceof PINPadUtil.PublicKeyDecryptCmd  公钥解密
	 * edr instanceof PINPadUtil.PrivateKeyEncryptCmd 私钥加密
	 * edr instanceof PINPadUtil.PrivateKeyDecryptCmd 私钥解密
	 */
	public byte[] encryptAndDecryptRSA(PINPadUtil.EDRSACmd edr) throws Exception;
	
	/**
	 * 按照8字节分组加密
	 * <p>
	 * @param plain_data
	 * @param pin_pad_key
	 */
	public byte[] encryptData8Byte(byte[] plain_data, byte[] pin_pad_key) throws Exception;
	
	/**
	 * 接口说明:用于获取密码键盘中的密码
	 * <p>
	 * @param cmd 密码键盘参数设置
	 * @param callBack 输入密码各项通知
	 */
	public byte[] getPin(PINPadUtil.GetPINCmd cmd, KeyEventCallBack callBack) throws Exception;
	
	/**
	 * 密码键盘设置
	 * @param mode
	 * <p>
	 * PIN_PAD_SETTING_PASSWORD
	 * PIN_PAD_SETTING_UP       
	 * PIN_PAD_SETTING_BACK     
	 * PIN_PAD_SETTING_QUIT     
	 * PIN_PAD_SETTING_DOWN 
	 */
	public void paramSetting(byte mode, KeyEventCallBack callBack) throws Exception;
	
	/**
	 * 密码键盘密码校验
	 * <p>
	 * @param countMode
	 */
	public void verifyPSW(byte countMode, KeyEventCallBack callBack) throws Exception;
	
	/**
	 * 密码键盘退出密码校验
	 */
	public void cancelVerifyPSW(byte countMode) throws Exception;
	
	/**
	 * 退出密码键盘设置
	 * @param countMode 计算方式
	 */
	public void cancelParamSetting(byte countMode) throws Exception;
	
	/**
	 * 获取mac数据
	 * <p>
	 * @param getMacCmd
	 */
	public byte[] getMac(PINPadUtil.GetMacCmd getMacCmd) throws Exception;
	
	/**
	 * 获取鉴权码
	 * <p>
	 * @param mark 勾兑码
	 * @return 8字节
	 */
	public byte[] getAuthCode(byte[] mark) throws Exception;
	
	/**
	 * 签名接口
	 * @param signCmd
	 */
	public void signed(PINPadUtil.PINSignCmd signCmd) throws Exception;
	
	/**
	 * 加密接口
	 * @param plain_data 明文数据
	 */
	public byte[] encryptData(byte[] plain_data) throws Exception;
	
	/**
	 * 加密数据
	 * <p>
	 * @param data
	 */
	public byte[] encrypt(byte[] data) throws Exception;
	
	/**
	 * 生成随机数
	 */
	public byte[] getRandom() throws Exception;
	
	/**
	 * 下载KEY加密KEY
	 * <p>
	 * @param key
	 */
	public byte[] downloadKEK(byte[] key) throws Exception;
	
	/**
	 * 下载KEK为WK
	 * <p>
	 * @param key
	 */
	public void downloadKEK_WK(byte[] key) throws Exception;
	
	/**
	 * 下载PIK MAK TDK
	 * <p>
	 * @param key
	 */
	public byte[] downloadPIKMAKTDK(byte[] key) throws Exception;
	
	/**
	 * 下载TMK 密钥
	 * <p>
	 * @param 密钥/校验码/密钥索引
	 */
	public void downTMK(byte[] key, byte[] checkValue, byte nIndex) throws Exception;
	
	/**
	 * 下载会话密钥, 使用TMK 对密钥进行加密
	 * @param keyType
	 * @param nIndex TMK索引
	 * @param keydata 密钥数据
	 * @param checkValue 校验码
	 * <p>
	 * PIN_KEY_TYPE_PIK 01 下发PIN KEY
	 * PIN_KEY_TYPE_MAK 02 下发MAC KEY
	 * PIN_KEY_TYPE_TDK 04 下发TRACK KEY
	 */
	public void downTek(byte keyType, byte nIndex, byte[] keydata, byte[] checkValue) throws Exception;
	
	/**
	 * 下载上送密码需要的密钥
	 * @param keyType
	 * @param keyIndex
	 * @param decryptKeyIndex 用于使用那组key为下载的key进行解密
	 * @param keyData
	 * @param checkValue
	 * <p>
	 * DOWNLOAD_KEY_TYPE_ISO9564_16BYTES
	 */
	public void downloadKEKEncryptKEK(byte keyType, byte keyIndex, byte decryptKeyIndex, byte[] keyData, byte[] checkValue)
			throws Exception;
	
	/**
	 * A10M3 断电自动复位产品机芯
	 */
	public void resetA10M3() throws Exception;
	
	/**
	 * 电源管理接口，用于DSP机芯程序升级,密码键盘需要确保处于未断电状态
	 * <p>
	 * @param mode 状态
	 * <p>
	 * PIN_PAD_SYS_CMD_RESET_SOFTWARE    软件复位
     * PIN_PAD_SYS_CMD_ENTER_LOAD_MODE   进入升级模式
     * PIN_PAD_SYS_CMD_QUIT_LOAD_MODE    退出升级模式
     * PIN_PAD_SYS_CMD_FORCE_LOAD        强制升级
     * PIN_PAD_SYS_CMD_SET_CHANNEL       设置移动通道
	 */
	public void resetA10M3(byte mode) throws Exception;
	
	/**
	 * 密码键盘A10关机
	 */
	public void sleep() throws Exception;
	
	/**
	 * 密码键盘产测方法
	 * <p>
	 * @param cmd 设置产测指令
	 * <p>
	 * PIN_PAD_PRODUCE_TEST_DUKPT_KEY 设置产测随机KEY
	 * PIN_PAD_PRODUCE_PIN_SELF_CHECK 自检
	 */
	public int produceTest(byte cmd, ProduceTestCallBack callBack) throws Exception;
	
	/**
	 * 获取短路状态
	 */
	public byte[] shortCircuitStatus() throws Exception;
	
	/**
	 * 设置键盘声音
	 * @param cmd 指令
	 * <p>
	 * PIN_PAD_VOICE_ON  开启声音
	 * PIN_PAD_VOICE_OFF 关闭声音
	 */
	public void setKeyVoice(byte cmd) throws Exception;
	
	/**
	 * M3，A10需要设置类似串口波特率，一体机需要设置，USB不需要
	 * @param baudrate 波特率
	 * </p> 1200  0
	 * </p> 2400  1
	 * </p> 4800  2
	 * </p> 9600  3
	 * </p> 19600 4 默认该波特率
	 * </p> 57600 5
	 * </p> 115200 6 串口模式下默认波特率(射频机头，整机，一体机)
	 */
	public void setBaudrate(byte baudrate) throws Exception;
	/**
	 * 读取安全摄像头的状态
	 * @return
	 * @throws Exception
     */
	public  byte   secureContactStatus()throws Exception;
	/**
	 * K6专用接口
	 * @param cmdBytes 指令数据
	 * </p><code>KBD_FLASH_READ</code> 读取 
	 * </p><code>KBD_FLASH_WRITE</code> 写入
	 * </p><code>KBD_FLASH_ERASE</code> 删除
	 * */
	public void exFlashStorageCmd(byte[] cmdBytes) throws Exception;
	
	/**
	 * 密码键盘下载交易密钥，用于固件升级之前
	 * @param keydata 密钥数据
	 */
	public void downKEY(byte[] keydata) throws Exception;
	
	/**
	 * K6专用，走透传发送指令进行密钥下载等操作
	 * @param sdata
	 */
	public byte[] sendCmd(byte[] sdata) throws Exception;

	
	/**
	 * 获取Pinpad密码键盘设备时间
	 */
	public long getRTCTime() throws Exception;
	
	/**
	 * 设置pinpad密码键盘设备时间
	 */
	public void setRTCTime(long utc) throws Exception;

	/**
	 * 确认输入密码
	 */
	public void confirmGetPin()  throws Exception;
	/**
	 * 取消输入密码
	 */
	public void cancelGetPin()  throws Exception;
	/**
	 * 设置密码输入超时时间
	 */
	public void  setInputTimeOut(int timeout);

	/**
	 * 上送服务器随机数+硬件信息，返回加密文件，密码键盘代替后台做验证
	 * @param dwn
	 * @return
	 * @throws Exception
     */
	public  byte[]  downloadExternalPinpadKey(byte idx,byte keytype, byte[] dwn, byte[] cipherResponse, byte[] downloadSeed)throws Exception;
}
