package com.dralero.mid.inf;

import com.dralero.mid.bean.ExternalPINpadUtil;

/**
 * 外接密码键盘接口协议
 *
 */
public interface ExternalPINPadInf {
	/**
	 * 打开外接密码键盘
	 *
	 * @throws Exception
	 */
	public void open() throws Exception;

	/**
	 * 关闭外接密码键盘
	 *
	 * @throws Exception
	 */
	public void close() throws Exception;


	/**
	 * 获取密码键盘版本名
	 *
	 * @return 返回密码键盘版本号
	 * @throws Exception
	 */
	public ExternalPINpadUtil.ExternalPINPadVersion getVersion() throws Exception;
	/**
	 * 获取密码
	 * @param pinKeyIndex 默认主密钥序号
	 * @param minLen 最小输入密码长度
	 * @param maxLen 最大输入密码长度
	 * @param cardNo 卡号
	 * @param prompt 提示信息
	 * @param timeout 超时时间，单位s
	 * @return  成功返回PIN BLOCK。
	 * @throws Exception
	 */
	public byte[] getPinModeOne(byte pinKeyIndex, int minLen, int maxLen, byte[] cardNo, byte[] prompt, int timeout)
			throws Exception;
	/**
	 * 获取密码
	 * @param pinKeyIndex 默认主密钥序号
	 * @param minLen 最小输入密码长度
	 * @param maxLen 最大输入密码长度
	 * @param cardNo 卡号
	 * @param prompt 提示信息
	 * @param timeout 超时时间，单位s
	 * @return  成功返回PIN BLOCK。
	 * @throws Exception
	 */
	public byte[] getPinModeTwo(byte pinKeyIndex, int minLen, int maxLen, byte[] cardNo, byte[] prompt, int timeout)
			throws Exception;

	/**
	 * 获取密码
	 *
	 * @param pinKeyType
	 *            密钥类型
	 * @param pinKeyIndex
	 *            默认主密钥序号
	 * @param minLen
	 *            最小输入密码长度
	 * @param maxLen
	 *            最大输入密码长度
	 * @param cardNo
	 *            卡号
	 * @param prompt
	 *            提示信息
	 * @param disperse
	 *            分散因子
	 * @param timeout
	 *            超时时间，单位s
	 * @return 成功返回PIN BLOCK。
	 * @throws Exception
	 */
	public byte[] getPinModeOneWithDisperse(byte pinKeyType, byte pinKeyIndex, int minLen, int maxLen, byte[] cardNo, byte[] prompt,
			byte[] disperse, int timeout) throws Exception;

	/**
	 * 获取密码
	 *
	 * @param pinKeyType
	 *            密钥类型
	 * @param pinKeyIndex
	 *            默认主密钥序号
	 * @param minLen
	 *            最小输入密码长度
	 * @param maxLen
	 *            最大输入密码长度
	 * @param cardNo
	 *            卡号
	 * @param prompt
	 *            提示信息
	 * @param disperse
	 *            分散因子
	 * @param timeout
	 *            超时时间，单位s
	 * @return 成功返回PIN BLOCK。
	 * @throws Exception
	 */
	public byte[] getPinModeTwoWithDisperse(byte pinKeyType, byte pinKeyIndex, int minLen, int maxLen, byte[] cardNo, byte[] prompt,
			byte[] disperse, int timeout) throws Exception;

	/**
	 * 加密数据并返回PinBlock。
	 *
	 * @param keyType
	 *            密钥类型
	 * @param keyIndex
	 *            密钥索引
	 * @param formatId
	 *            pin块格式
	 * @param cardNo
	 *            卡号
	 * @throws Exception
	 */
	public byte[] getPinBlockOne(byte keyType, byte keyIndex, int minLen, int maxLen, byte[] cardNo, int formatId, byte[] lcd1,
			byte[] lcd2, int timeout) throws Exception;

	/**
	 * 加密数据并返回PinBlock。
	 *
	 * @param keyType
	 *            密钥类型
	 * @param keyIndex
	 *            密钥索引
	 * @param formatId
	 *            pin块格式
	 * @param cardNo
	 *            卡号
	 * @throws Exception
	 */
	public byte[] getPinBlockTwo(byte keyType, byte keyIndex, int minLen, int maxLen, byte[] cardNo, int formatId, byte[] lcd1,
			byte[] lcd2, int timeout) throws Exception;

	/**
	 * 加密方式为商户做键盘认证使用
	 *
	 * @param minLength
	 *            密码的最小长度
	 * @param maxLength
	 *            密码最大长度
	 * @param cardnumber
	 *            卡号
	 * @param methodMAGIC
	 *            鉴别身份的特征数，由Host指定，拷到此处
	 * @param message
	 *            12字节大写字符串，提示信息，住POS与用户交道的窗口显示的信息
	 * @return 返回加密的tag,data,[tag,data]
	 * @throws Exception
	 */
	public byte[] getPinWithMethodOne(byte mkeyIndex, byte keyIndex, int minLength, int maxLength, byte[] cardnumber,
			byte[] methodMAGIC, byte[] message) throws Exception;

	/**
	 * 加密方式为商户做键盘认证使用
	 *
	 * @param minLength
	 *            密码的最小长度
	 * @param maxLength
	 *            密码最大长度
	 * @param cardnumber
	 *            卡号
	 * @param methodMAGIC
	 *            鉴别身份的特征数，由Host指定，拷到此处
	 * @param message
	 *            12字节大写字符串，提示信息，住POS与用户交道的窗口显示的信息
	 * @return 返回加密的tag,data,[tag,data]
	 * @throws Exception
	 */
	public byte[] getPinWithMethodTwo(byte mkeyIndex, byte keyIndex, int minLength, int maxLength, byte[] cardnumber,
			byte[] methodMAGIC, byte[] message) throws Exception;

	/**
	 * 通用刷卡界面
	 *
	 * @param timeout
	 *            显示的超时时间 单位秒
	 * @param lcd
	 *            显示的字符 长度小于等于32个 格式 2行平均并居中
	 * @param pbocData
	 *            eic方式数据 可空
	 * @throws Exception
	 */
	public void display(int timeout, byte[] lcd, byte pbocData) throws Exception;

	/**
	 * 通用刷卡界面
	 *
	 * @param clear
	 *            是否清屏 0=不清屏 1=清屏
	 * @param line1
	 *            第一行显示数据
	 * @param line2
	 *            第二行显示数据
	 * @throws Exception
	 */
	public void display(byte clear, byte[] line1, byte[] line2) throws Exception;

	/**
	 * 取消获取密码操作
	 *
	 * @throws Exception
	 */
	public void cancelGetPin() throws Exception;

	/**
	 * 密码键盘复位操作
	 *
	 * @throws Exception
	 */
	public void reset() throws Exception;

	/**
	 * 主密钥下载
	 * @throws Exception
	 */
	public void downTMK(byte[] keyCiphertext, byte[] checkValue, byte mainKeyIndex) throws Exception;

	/**
	 * 主密钥下载
	 * @param mKeyType  暂无
	 * @param mKeyIndex
	 * @param keyVersion
	 * @param keyCiphertext
	 * @param checkValue
	 * @throws Exception
	 */
	public void downTMK(byte mKeyType, byte mKeyIndex, byte keyVersion, byte[] keyCiphertext, byte[] checkValue) throws Exception;


	/**
	 * 主密钥下载
	 * @param mKeyIndex
	 * @param keyVersion
	 * @param keyCiphertext
	 * @throws Exception
	 */
	public void downloadMkey(byte mKeyIndex, byte keyVersion, byte[] keyCiphertext) throws Exception;



	/**
	 * 设置传输密钥
	 *
	 * @param checkValue
	 *            主密钥校验值
	 * @throws Exception
	 */
	public void downKEY(byte[] checkValue) throws Exception;



	/**
	 * 取得随机数
	 *
	 * @return [随机数]
	 * @throws Exception
	 */
	public byte[] getRandom() throws Exception;



	/**
	 * 传输数据加密
	 *
	 * @param keyType
	 *            密钥类型
	 * @param mode
	 *            加密模式 ECB=0x00 CBC=0x01
	 * @param IV
	 *            初始化向量 CBC模式时有效
	 * @param mData
	 *            加密的数据
	 * @return 加密后的数据
	 * @throws Exception
	 */
	public byte[] encryptData(byte keyType, byte mode, byte[] IV, byte[] mData) throws Exception;

	/**
	 * 传输分散数据加密
	 *
	 * @param keyType
	 *            密钥类型
	 * @param mode
	 *            加密模式 ECB=0x00 CBC=0x01
	 * @param disperse
	 *            分散因子
	 * @param mData
	 *            加密的数据
	 * @return 加密后的数据
	 * @throws Exception
	 */
	public byte[] encryptDataWithDisperse(byte keyType, byte mode, byte[] disperse, byte[] mData) throws Exception;


	/**
	 * Esam模块数据转发加密
	 *
	 * @param keyType
	 *            密钥类型
	 * @param mode
	 *            加解密模式 ECB=0x00 CBC=0x01
	 * @param IV
	 *            初始化向量 CBC模式时有效
	 * @throws Exception
	 */
	public void tranEncryptData(byte keyType, byte mode, byte[] IV) throws Exception;

	/**
	 * 清除工作密钥
	 *
	 * @param mode
	 *            模式
	 * @param keyType
	 *            密钥类型
	 * @throws Exception
	 */
	public void clearWKey(byte mode, byte keyType) throws Exception;

	/**
	 * 身份认证
	 *
	 * @param signData
	 *            商户私钥对处理过的数据签名 数据结构为 //公钥模长128bytes + 指数长度 //同上
	 *            +随机数（8byte，签名数据的前8byte）
	 * @param key
	 *            公钥 模长128bytes 专业 指数长度3或4bytes 大端 如`AA D2
	 *            0F`或`AA D2 0F B3`，对应 long型高位变低位
	 * @param formatId
	 *            鉴别身份的特征数
	 * @throws Exception
	 */
	public byte[] dirSecurityAuthenticate(byte formatId, byte[] signData, byte[] key) throws Exception;

	/**
	 * 更新终端主密钥
	 *
	 * @param mMajorKeyIndex
	 *            终端主密钥序号
	 * @param mMajorKeyPlain
	 *            终端主密钥种子密钥密文（主密钥加密保护）
	 * @param mMajorKeyCipher
	 *            终端主密钥种子密钥或下载主密钥密文（主密钥加密保护——开机主密钥）
	 * @param mEncryptCheckPlain
	 *            终端密钥种子解密后的数据校验
	 * @param mMasterKeyIndex
	 *            下载主密钥序号索引
	 * @param mEncryptCheckCipher
	 *            下载主密钥加密后的数据校验
	 * @param mUpdataMode
	 *            TDK秘钥更新方式 0：终端主密钥不分散； 1：终端主密钥按卡序号分散 2：终端主密钥按用户信息分散
	 * @param mFormatId
	 *            用户信息格式 0：17+3序号8字节（不足8字节左填充） 当该字段为默认 不填且无后续拓展信息时不需要打包该字段
	 * @param mDisperseData
	 *            用户信息分散因子 下载主密钥时会对分散因子进行校验：mode为1或2时有效 格式参见APDU包格式
	 * @param mCardNumber
	 *            卡号（仅writeCardCmd时使用）
	 * @param mCardSerialNumber
	 *            卡序号（仅writeCardCmd时使用）
	 * @return 终端主密钥更新验证数据
	 * @throws Exception
	 */
	public byte[] updateMKey(byte mMajorKeyIndex, byte mMajorKeyPlain, byte[] mMajorKeyCipher, byte[] mEncryptCheckPlain,
			byte mMasterKeyIndex, byte[] mEncryptCheckCipher, byte[] mUpdataMode, byte mFormatId, byte[] mDisperseData,
			byte[] mCardNumber, byte[] mCardSerialNumber) throws Exception;

	/**
	 * 更新终端主密钥
	 *
	 * @param mMajorKeyIndex
	 *            终端主密钥序号
	 * @param mMajorKeyPlain
	 *            终端主密钥种子密钥密文（主密钥加密保护）
	 * @param mEncryptCheckPlain
	 *            终端密钥种子解密后的数据校验 6bytes
	 * @param mMasterKeyIndex
	 *            下载主密钥序号索引
	 * @return 终端主密钥更新验证数据
	 * @throws Exception
	 */
	public byte[] updateMKey(byte mMajorKeyIndex, byte mMajorKeyPlain, byte[] mMajorKeyCipher, byte[] mEncryptCheckPlain,
			byte[] mMasterKeyIndex) throws Exception;

	/**
	 * 不带会话session的mac命令,
	 *
	 * @return 返回mac，如果为null，则失败
	 */
	public byte[] getMac(byte mode, byte keyIndex, byte calMode, byte[] modelIV, byte[] inputData) throws Exception;

	/**
	 * 不带会话session的加密/解密命令,
	 *
	 * @return 返回摘要，如果为null，则失败
	 * @throws Exception
	 */
	public byte[] encryptData(byte enOrDeType, byte keyIndex, byte[] enOrDeDate) throws Exception;

	/**
	 * 带会话session的mac命令, 多包中的非首包不能有初始化向量
	 *
	 * @param isHash 是否重新开始新的mac计算
	 * @return 返回摘要，如果为null，则失败
	 */
	public byte[] getMac(byte testMode, byte[] inputData, byte algorithm, byte mode, byte[] modelIV, boolean isHash) throws Exception;

	/**
	 * 终端主密钥分散更新
	 *
	 * @param keyIndex
	 *            主密钥索引
	 * @param encryptKeyData1
	 *            使用下载主密钥加密密钥息（卡号+序号）
	 * @param encryptKeyData
	 *            使用下载主密钥加密密钥息（卡号+序号）
	 * @return
	 */
	public byte[] termMkeyParallelDownload(byte keyIndex, byte[] encryptKeyData1, byte[] encryptKeyData) throws Exception;

	/**
	 * 加密方式更改成上海移动对应的加密方式
	 * 
	 * @param keyType
	 *            TPK/PIK/MAK
	 * @param index
	 *            index
	 * @param algorithm
	 *            0x00:SM4; 0x01:TDES; 0x03:DES
	 * @param iv
	 *            格式见pboc
	 * @param tpk
	 *            密文tpk数据+密文tpk算法标识+校验1
	 * @explain tpk密文格式 = 密文TPK + 密文TPK算法标识（1B） +密文校验值（16B）
	 * @explain 校验值 = 传输密钥用2H密钥解密后 + 算法标识
	 */
	public void updateWKey(byte keyType, byte index, byte algorithm, byte[] iv, byte[] tpk) throws Exception;

	/**
	 * 日志读取
	 * 
	 * @param index
	 *            序号 0x00 读取所有最新日志
	 * @param cmd
	 *            见协议文档说明
	 * @param pstate
	 *            见协议文档说明
	 * @param length
	 *            日志长度
	 * @param rspdata
	 *            返回响应数据： 1.日志包个数 1byte 2.按日志包统计 每个包统计 序号+日志长度
	 *            4.根据日志包个数，并用数组返回日志数据
	 * @return
	 * @throws Exception
	 */
	public byte[] readLog(byte index, byte cmd, byte pstate, byte length, byte[] rspdata) throws Exception;

	/**
	 * 通过按序号灌主密钥
	 * 
	 * @param mMajorKeyIndex
	 *            密钥索引
	 * @param mMajorKeyPlain
	 *            密钥类型（目前密码键盘只支持0 TDK）
	 * @param mMajorKeyCipher
	 *            输入密钥
	 * @param mEncryptCheckPlain
	 *            主密钥校验值
	 * @return ADk+KCV+长度+结果
	 * @throws Exception
	 */
	public byte[] selectPIK(byte mMajorKeyIndex, byte mMajorKeyPlain, byte[] mMajorKeyCipher, byte[] mEncryptCheckPlain)
			throws Exception;

	/**
	 * 写卡
	 * 
	 * @param mTdk_mKeyCipher
	 *            终端主密钥种子密钥或下载主密钥密文（主密钥加密保护——开机主密钥）
	 * @param terminfo
	 *            终端号
	 * @param mType
	 *            md5 00:sha1
	 * @param mCardNumber
	 *            卡号
	 * @param mEncryptCheckCipher
	 *            下载主密钥加密后的数据校验
	 * @return
	 * @throws Exception
	 */
	public byte[] publishPINPad(byte[] mTdk_mKeyCipher, byte[] terminfo, byte mType, byte[] mCardNumber,
			byte[] mEncryptCheckCipher) throws Exception;

	/**
	 * 设置终端时间
	 * 
	 * @param year
	 *            年 比如2014 那么year传入20
	 * @param month
	 *            月（1-12）
	 * @param day
	 *            日（1~30）
	 * @param hour
	 *            小时(0~23)
	 * @param minute
	 *            分(0~59)
	 * @param second
	 *            秒（0~59）
	 * @param week
	 *            week of day :1~7 ->>> Monday~~~~Sunday
	 * @param daylightTime
	 *            DST (0x00:true; 0xff false)
	 * @return 0 正常 -1 异常
	 * @throws Exception
	 */
	public byte[] setTime(byte year, byte month, byte day, byte hour, byte minute, byte second, byte week, byte daylightTime,
			byte[] data) throws Exception;

	/**
	 * 获取终端时间
	 * 
	 * @return 使用 BCD 格式表示的时间字节数组{0x20,0x16,0x08,0x02,0x15,0x25,0x56,0x00}
	 *         yyyymmdd hhMMssw + 是否为夏时制日期(FF或00) long toLong():
	 *         根据BCD格式时间转换成long型时间，以毫秒值为单位
	 * 
	 *         BCD.toString()可直接得到时间字符串：yyyymmdd hh:mm:ss
	 *         week:1234567代表周一至周日
	 * @throws Exception
	 */
	public byte[] getTime() throws Exception;

	/**
	 * 分散密钥
	 * 
	 * @param keyIndex
	 *            更新的密钥索引
	 * @param keyType
	 *            分散使用的密钥类型
	 * @param way
	 *            分散方式
	 * @param disInfo1
	 *            分散信息长度
	 * @param disInfo2
	 *            分散信息
	 */
	public void disperseWkey(byte keyIndex, byte keyType, byte way, byte[] disInfo0, byte[] disInfo1, byte[] disInfo2)
			throws Exception;

	/* ################################# 以下是版本一致接口 ################################## */
	/**
	 * 手写板连接
	 * 
	 * @param bps
	 *            传入点陈列的显示
	 * @return
	 */
	public byte[] handWriting(byte[] bps) throws Exception;

	/**
	 * Declared under the marker for interfaces kept the same across versions, but without a
	 * description of its own.
	 */
	public byte[] factoryLogo() throws Exception;

	/**
	 * 外接密码键盘下载主密钥(商户用)
	 * 
	 * @param mMkeyIndex
	 *            更新的主密钥索引
	 * @param mMasterKeyIndex
	 *            主密钥索引
	 * @param mEncryptedData
	 * @param mEncryptedCheck
	 */
	public void downloadMkey(byte mMkeyIndex, byte mMkeyType, byte mMasterKeyIndex, byte[] mEncryptedData, byte[] mEncryptedCheck,
			byte[] mDateEncKsn) throws Exception;;

	/**
	 * 外接密码键盘安全身份认证
	 * 
	 * @param type
	 */
	public void selectDirectory(byte type) throws Exception;

	/**
	 * 获取终端串口参数
	 * 
	 * @param baudRate
	 *            波特率 BPS_1200 BPS_2400 BPS_4800 BPS_9600 BPS_19200 BPS_38400
	 * @param checkBit
	 *            校验位 CHECK_BIT_8_N CHECK_BIT_8_E CHECK_BIT_8_O CHECK_BIT_7_N
	 *            CHECK_BIT_7_E CHECK_BIT_7_O
	 * @return 数据格式 00XXXXXX 0x00:正常
	 * @throws Exception
	 */
	public byte[] setBps(byte baudRate, byte checkBit, byte[] data) throws Exception;

	/**
	 * 结束手写操作
	 * 
	 * @throws Exception
	 */
	public void endWriting() throws Exception;

	/*
	 * AETD和ADIF命令,需要先调用restorePINPad(),让其他命令无效,
	 * 等ADIF命令结束以后，或者直接AETD命令无效以后，调用publishPINPad()命令进入工作状态。
	 * 重启以后默认为工作状态，直接调用publishPINPad()命令前不需调用restorePINPad()命令
	 */
	/**
	 * 密码键盘解锁命令 [修改当前的三密key类型和key索引(0,1,2,3和0,4,5,6)]
	 * 
	 * @param mDateEncKey
	 *            密钥的加密密钥（默认）这一密钥不会改变
	 * @param mDateEncPassw
	 *            密码账户（6byte）
	 * @return [取决于response【byte[]】]
	 */
	public byte[] restorePINPad(byte[] mDateEncKey, byte[] mDateEncPassw) throws Exception;

	/**
	 * 以指定参数打开外接密码键盘
	 *
	 * @throws Exception
	 */
	public void open(int type) throws Exception;

	/**
	 * 清除工作密钥
	 *
	 * @param mode
	 *            模式
	 * @param keyType
	 *            密钥类型
	 * @param data
	 *            附加数据
	 * @throws Exception
	 */
	public void clearWKey(byte mode, byte keyType, byte[] data) throws Exception;

	/**
	 * 设置密码
	 *
	 * @throws Exception
	 */
	public void setPSW(byte mode, byte value) throws Exception;

	/**
	 * 设置UID
	 *
	 * @throws Exception
	 */
	public void setUID(byte[] uid) throws Exception;

	/**
	 * M1卡认证
	 *
	 * @return 是否成功
	 * @throws Exception
	 */
	public boolean mifareAuth(byte keyType, byte blockNo, byte[] key) throws Exception;

	/**
	 * M1卡读块
	 *
	 * @throws Exception
	 */
	public byte[] mifareReadBlock(byte blockNo) throws Exception;

	/**
	 * M1卡写块
	 *
	 * @return 是否成功
	 * @throws Exception
	 */
	public boolean mifareWriteBlock(byte blockNo, byte[] data) throws Exception;

	/**
	 * M1卡初始化值块
	 *
	 * @return 是否成功
	 * @throws Exception
	 */
	public boolean mifareMakeValueBlock(byte blockNo, byte[] value) throws Exception;

	/**
	 * M1卡加值
	 *
	 * @return 是否成功
	 * @throws Exception
	 */
	public boolean mifareAddValue(byte blockNo, byte[] value) throws Exception;

	/**
	 * M1卡减值
	 *
	 * @return 是否成功
	 * @throws Exception
	 */
	public boolean mifareReduceValue(byte blockNo, byte[] value) throws Exception;

	/**
	 * M1卡复位
	 *
	 * @throws Exception
	 */
	public byte[] mifareReset() throws Exception;

	/**
	 * 非接卡复位
	 *
	 * @throws Exception
	 */
	public byte[] rfCardReset() throws Exception;

	/**
	 * 非接卡APDU交互
	 *
	 * @throws Exception
	 */
	public byte[] rfCardApdu(byte[] apdu) throws Exception;

	/**
	 * 非接卡下电
	 *
	 * @return 是否成功
	 * @throws Exception
	 */
	public boolean rfCardHalt() throws Exception;

	/**
	 * 非接卡状态
	 *
	 * @throws Exception
	 */
	public byte rfCardStatus() throws Exception;


}
