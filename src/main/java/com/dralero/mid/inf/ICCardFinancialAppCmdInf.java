package com.dralero.mid.inf;

/**
 * IC卡相关接口协议
 * 
 * 
 */
public interface ICCardFinancialAppCmdInf {

	/**
	 * 异常处理
	 * 
	 */
	public interface ICCardAppMsgReport {
		/**
		 * 处理异步请求
		 * 
		 * @param infoId
		 *            返回信息 , 信息类型
		 * @param info
		 *            返回信息 , 信息
		 */
		public abstract void handleMessage(int infoId, byte[] info);
	}

	/**
	 * aid参数读取
	 * 
	 * @param data
	 * @return
	 */
	public abstract byte[] aidParamRead(byte[] data) throws Exception;

	/**
	 * capk读取
	 * 
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public abstract byte[] caPublicKeyParamRead(byte[] data) throws Exception;

	/**
	 * 构造发送数据
	 * 
	 * @param info
	 * @return
	 * @throws Exception
	 */
	public abstract byte[] buildPrinterData(byte[] info) throws Exception;

	/**
	 * 读取存储分区信息
	 * 
	 * @return
	 * @throws Exception
	 */
	public abstract byte[] readStorageInfo() throws Exception;

	/**
	 * 复位IC内核数据
	 * 
	 * @throws Exception
	 */
	public abstract void formartCoreSystem() throws Exception;

	/**
	 * 外部应用或内核发起的异常终止
	 * 
	 * @param mFormFlag
	 *            0 POS交易 1内核强制退出
	 * @throws Exception
	 */
	public abstract void abortKernel(byte mFormFlag, ICCardAppMsgReport response) throws Exception;

	/**
	 * 生成等待IC卡，挥卡，挥手状态
	 * 
	 * @param mRestore
	 *            流程 0：PBOC接触式和非接交易；1：IC卡挥手流程；2：PBOC接触式、非接、挥手流程；
	 *            3：电子现金、提现电子现金交易流程 4重新发起
	 * @param mCardStatus
	 *            卡片状态 0x00 待机 0x01 等待IC卡插入 0x02 等待IC卡挥手
	 * @throws Exception
	 */
	public abstract void checkCard(byte mRestore, byte mCardStatus, ICCardAppMsgReport response) throws Exception;

	/**
	 * 完成内核除打印外的参数
	 * 
	 * @param mTrackStatus
	 *            卡片状态 0 IC卡拔出 1进入交易
	 * @param mTrackOnOffLine
	 *            联机数据 0：联机数据；1：脱机（离线）数据；2：草稿数据
	 * @param mTrackPrivate
	 *            联机数据 联机响应数据 TAG8A+LEN+DATA
	 * @throws Exception
	 */
	public abstract void online(byte mTrackStatus, byte mTrackOnOffLine, byte[] mTrackPrivate, ICCardAppMsgReport response) throws Exception;

	/**
	 * 组装联机发送数据包
	 * 
	 * @return
	 * @throws Exception
	 */
	public abstract byte[] onlinePackage(byte[] info) throws Exception;

	/**
	 * 打印数据构建，调用完online(),任务已完成到89，进行构建
	 * 
	 * @throws Exception
	 */
	public abstract void print(byte[] info, ICCardAppMsgReport response) throws Exception;

	/**
	 * 保存组装后消费交易日志
	 * 
	 * @param mPinBlock
	 * @throws Exception
	 */
	public abstract void saveTxnLog(byte[] mPinBlock) throws Exception;

	/**
	 * 清除组装后消费交易日志
	 * 
	 * @throws Exception
	 */
	public abstract void clearTransData() throws Exception;

	/**
	 * 脚本结果记录取消
	 * 
	 * @throws Exception
	 */
	public abstract void cancelCheck(byte mMode, ICCardAppMsgReport response) throws Exception;

	/**
	 * pbcog测试
	 * 
	 * @throws Exception
	 */
	public abstract void comTest() throws Exception;

	/**
	 * 释放PBOC接口，释放后则不能再调用PBOManager里的接口
	 * 
	 * @throws Exception
	 */
	public abstract void release() throws Exception;

	/**
	 * 更新公钥
	 * 
	 * @param info
	 * @throws Exception
	 */
	public abstract void updatePublicKey(byte[] info) throws Exception;

	/**
	 * 收集批结算上送后8583报文
	 * 
	 * @return
	 * @throws Exception
	 */
	public abstract byte[] collectBatchSent() throws Exception;

	/**
	 * 更新会话公钥
	 * 
	 * @return
	 * @throws Exception
	 */
	public abstract byte paramsGetting(byte info) throws Exception;

	/**
	 * 更新公钥
	 * 
	 * @param info
	 * @throws Exception
	 */
	public abstract byte[] paramsSettings(byte b, byte info) throws Exception;

	/**
	 * 查看校验值
	 * 
	 * @param mFlag
	 *            密钥 0 表示公钥 1 表示AID参数
	 * @param mData
	 *            报文 00:表示读取校验值 01:表示添加校验值 01+AID+Len+CHECKSUM
	 * @return
	 */
	public abstract int updateCAPKParams(byte mFlag, byte[] mData) throws Exception;

	/**
	 * 查看校验值
	 * 
	 * @param b
	 *            密钥 0 表示公钥 1 表示AID参数
	 * @param mCheckSum
	 *            报文 00:表示读取校验值 01:表示添加校验值 01+AID+Len+CHECKSUM
	 * @return
	 */
	public abstract int updateAIDParams(byte b, byte[] mCheckSum) throws Exception;

	/**
	 * 批结算时，批上送之前调用
	 * 
	 * @throws Exception
	 */
	public abstract void clearBatchSent() throws Exception;

	/**
	 * 进入ymodem模式
	 * 
	 * @param response
	 * @throws Exception
	 */
	public abstract void ymodemPramasDownload(ICCardAppMsgReport response) throws Exception;

	/**
	 * 终止接触式、非接、闪付流程
	 * 
	 * @throws Exception
	 */
	public abstract void cancelCheckCard() throws Exception;
}
