package com.renletro.btservice;

import com.renletro.protocol.Packet;

/**
 * 读写器连接接口
 */
public interface ReaderLink {
	
	/**
	 * 获取当前的连接状态
	 */
	public int getState();
	
	/**
	 * 连接读写器，此函数会阻塞，一直到连接成功或超时
	 * @param address	蓝牙设备地址
	 * @return	成功返回0，失败返回负数
	 */
	public int connect(String address);
	
	/**
	 * 发送控制指令并接收应答信息，函数会阻塞，一直到读写器发回结果或超时
	 * @param packet	控制指令
	 * @return	应答信息
	 */
	public Packet exchange(Packet packet);
	
	/**
	 * 断开与读写器的连接
	 */
	public void disconnect();
}
