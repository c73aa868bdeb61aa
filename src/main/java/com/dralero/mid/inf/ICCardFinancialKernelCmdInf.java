package com.dralero.mid.inf;

/**
 * PBOC 协议
 * 
 * 
 */
public interface ICCardFinancialKernelCmdInf {
	/**
	 * 异常处理
	 * 
	 * 
	 */
	public interface ICCardKernelMsgReport {
		/**
		 * 处理异步请求
		 * 
		 * @param infoId
		 *            返回信息 , 信息类型
		 * @param info
		 *            返回信息 , 信息 , 返回数据(终端返回的异步数据)
		 */
		public abstract void handleMessage(int infoId, byte[] info);
	}

	/**
	 * 接触式数据交换
	 * 
	 * @param info
	 * @param response
	 * @throws Exception
	 */
	public abstract void standardDebitAndCreditKernelProcInf(byte[] info, ICCardKernelMsgReport response) throws Exception;

	/**
	 * 脱机密文TC交易完成
	 * 
	 * @param info
	 * @param response
	 * @throws Exception
	 */
	public abstract void standardDebitAndCreditCompleteProcInf(byte[] info, ICCardKernelMsgReport response) throws Exception;

	/**
	 * 接触式交易开始
	 * 
	 * @param info
	 * @param response
	 * @throws Exception
	 */
	public abstract void standardDebitAndCreditStartProcInf(byte[] info, ICCardKernelMsgReport response) throws Exception;
	 
	/**
	 * 内核复位
	 * 
	 * @param mType
	 * @throws Exception
	 */
	public abstract void resetKernel(byte mType) throws Exception;

	/**
	 * RF脱机余额读取
	 * 
	 * @param mIsMaster
	 * @param response
	 * @throws Exception
	 */
	public abstract byte[] readCardOfflineBalance(byte mIsMaster, ICCardKernelMsgReport response) throws Exception;

	/**
	 * RF脱机余额读取
	 * 
	 * @param mRecordIndex
	 * @param response
	 * @throws Exception
	 */
	public abstract byte[] readCardOfflineDoubleBalance(byte mRecordIndex, ICCardKernelMsgReport response) throws Exception;

	/**
	 * RF脱机交易日志读取
	 * 
	 * @param mIsMaster
	 * @param mRecordIndex
	 * @param response
	 * @throws Exception
	 */
	public abstract byte[] readCardLoadLog(byte mIsMaster, byte mRecordIndex, ICCardKernelMsgReport response) throws Exception;

	/**
	 * RF脱机交易日志读取
	 * 
	 * @param mRecordIndex
	 * @param response
	 * @throws Exception
	 */
	public abstract byte[] readCardLog(byte mRecordIndex, ICCardKernelMsgReport response) throws Exception;

	/**
	 * 非接读卡和数据交换
	 * 
	 * @param info
	 * @throws Exception
	 */
	public abstract void rfKernelProcInf(byte[] info, ICCardKernelMsgReport response) throws Exception;

	/**
	 * 预处理
	 * 
	 * @param info
	 *            预留 默认填充为0x00
	 * @throws Exception
	 */
	public abstract void rfPretreatmentProcess(byte[] info, ICCardKernelMsgReport response) throws Exception;

	/**
	 * 交易开始相应
	 * 
	 * @param info
	 * @throws Exception
	 */
	public abstract void rfStartProcInf(byte[] info, ICCardKernelMsgReport response) throws Exception;

	/**
	 * 脱机交易完成
	 * 
	 * @param info
	 * @throws Exception
	 */
	public abstract void rfCompleteProcInf(byte[] info, ICCardKernelMsgReport response) throws Exception;

	/**
	 * 电子现金交易数据处理
	 * 
	 * @param info
	 * @throws Exception
	 */
	public abstract void eWalletTransferOperation(byte info, ICCardKernelMsgReport response) throws Exception;
	
	/**
	 * 开始脱机交易流程
	 * @param info
	 * @throws Exception
	 */
	public abstract void offlineAuthStartProcInf(byte[] info, ICCardKernelMsgReport response)throws Exception;

	/**
	 * 数据交换
	 * 
	 * @param info
	 * @param response
	 * @throws Exception
	 */
	public abstract void inputOnlineRespDataInf(byte[] info, ICCardKernelMsgReport response) throws Exception;

	/**
	 * 释放内核初始化类，释放后则不能再调用其他接口
	 * 
	 * @throws Exception
	 */
	public abstract void release() throws Exception; 
	
	/**
	 * 读取内核配置信息（内核版本、PBOC版本等）
	 *
	 * @param info
	 * @return
	 * @throws Exception
	 */
	public abstract byte[] readKernelData(byte[] info) throws Exception;
}
