package com.landicorp.android.eptapi.dock;

import android.os.Parcel;

import com.landicorp.android.eptapi.log.Logger;
import com.landicorp.android.eptapi.service.MasterController;
import com.landicorp.android.eptapi.utils.BytesBuffer;
import com.landicorp.android.eptapi.utils.IntegerBuffer;
import com.landicorp.android.eptapi.utils.Precondition;
import com.landicorp.android.eptapi.utils.StringUtil;

/**
 * 底座串口类。此类实现底座的串口功能。
 * 
 * 在成功初始化(open)之前，不能进行读写和更新配置操作。
 */
public class DockPort {

	static final Logger logger = Logger.getLogger(DockPort.class);

	/**
	 * 操作结果：未初始化
	 */
	public static final int ERROR_FAIL = 1;

	/**
	 * 操作结果：成功
	 */
	public static final int ERROR_NONE = 0;

	/**
	 * 操作结果：超时
	 */
	public final static int ERROR_TIMEOUT = 138;
	/**
	 * 操作结果：参数错误
	 */
	public static final int ERROR_PARAM = 139;

	/**
	 * 操作结果：底座串口不可用
	 */
	public static final int ERROR_DEVICE_DISABLE = 141;

	/**
	 * 操作结果：底座串口被占用
	 */
	public final static int ERROR_DEVICE_USED = 137;

	/**
	 * 操作结果：底座未初始化
	 */
	public static final int ERROR_INIT = 176;
	/**
	 * 操作结果：底座通信错误
	 */
	public static final int ERROR_COMM = 177;

	/**
	 * 操作结果：底座服务未启动
	 */
	public static final int ERROR_SERVER_NOT_EXIST = 165;

	/**
	 * 操作结果：错误的底座状态
	 */
	public static final int ERROR_STATUS_ERROR = 167;

	private String packageName;
	private String dockerName;
	private String portName;
	/**
	 * The only gate for clearBuffer, close, isBufferEmpty, read, updateConfig and write. Only open
	 * sets it and only a successful close clears it. It is volatile so a change made on one thread
	 * is seen by the others.
	 */
	private volatile boolean isOpen;

	private MasterController mMCtl = MasterController.getInstance();

	/**
	 * Package-private. Instances come from WifiDocker.getDockPort, which keeps one per package,
	 * docker and port name, so every caller of that key shares this open state.
	 */
	DockPort(String packageName, String dockerName, String portName) {
		this.packageName = packageName;
		this.dockerName = dockerName;
		this.portName = portName;
	}

	/**
	 * 清空底座串口接收缓冲区。
	 * 
	 * @return
	 *            <ul>
	 *            <li>如果为0，表示操作成功。</li>
	 *            <li>如果为{@link #ERROR_FAIL}，表示串口仍未初始化。</li>
	 *            <li>如果为{@link #ERROR_TIMEOUT}，表示操作超时。</li>
	 *            <li>如果为{@link #ERROR_DEVICE_USED}，表示底座串口被占用。</li>
	 *            <li>如果为{@link #ERROR_SERVER_NOT_EXIST}，表示底座服务未启动。</li>
	 *            <li>如果为{@link #ERROR_STATUS_ERROR}，表示错误的底座状态</li>
	 *            </ul>
	 */
	public int clearBuffer() {
		// Returns before any request is built, so nothing reaches the dock service while the port
		// is closed.
		if (!isOpen) return ERROR_FAIL;
		return new DockerRequest(packageName, dockerName) {
			@Override
			protected void writeParams(Parcel data) {
				// Every port request carries the port name as GBK bytes first.
				// DockerRequest.interact has already written the function ID and docker name
				// before it, and the service reads the fields in that order.
				data.writeByteArray(StringUtil.getGBK(portName));
			}
		}.interact(Docker.DOCKER_VSP_CLEAR_BUFFER);
	}

	/**
	 * 关闭底座串口。
	 * 
	 * @return
	 *         <ul>
	 *         <li>如果为0，表示操作成功。</li>
	 *         <li>如果为{@link #ERROR_FAIL}，表示串口仍未初始化。</li>
	 *         <li>如果为{@link #ERROR_DEVICE_USED}，表示底座串口被占用。</li>
	 *         <li>如果为{@link #ERROR_SERVER_NOT_EXIST}，表示底座服务未启动。</li>
	 *         <li>如果为{@link #ERROR_STATUS_ERROR}，表示错误的底座状态</li>
	 *         </ul>
	 */
	public int close() {
		if (!isOpen) return ERROR_FAIL;
		int err = new DockerRequest(packageName, dockerName) {
			@Override
			protected void writeParams(Parcel data) {
				data.writeByteArray(StringUtil.getGBK(portName));
			}
		}.interact(Docker.DOCKER_VSP_CLOSE);
		// Only success clears the flag. After a failed close the port still counts as open, so
		// close can be retried.
		if (err == ERROR_NONE) isOpen = false;
		return err;
	}

	/**
	 * 获取底座串口接收缓冲区状态
	 * @return
	 *         <ul>
	 *         <li>如果为true，表示底座串口接收缓冲区为空，或者底座串口未初始化，或者底座服务未启动，或者错误的底座状态。</li>
	 *         <li>否则，表示底座串口接收缓冲区不为空。</li>
	 *         </ul>
	 */
	public boolean isBufferEmpty() {
		if (isOpen) {
			// A holder is needed because the anonymous request can only capture final locals, yet
			// it must hand back the value it reads.
			final IntegerBuffer bufferEmpty = new IntegerBuffer();
			int err = new DockerRequest(packageName, dockerName) {
				@Override
				protected void writeParams(Parcel data) {
					data.writeByteArray(StringUtil.getGBK(portName));
				}

				@Override
				protected void readReply(Parcel data) {
					// interact calls this only when the status code was ERROR_NONE.
					bufferEmpty.setData(data.readInt());
				}
			}.interact(Docker.DOCKER_VSP_IS_BUFFER_EMPTY);
			// Only a successful reply of 0 means data is waiting. Any error, or a closed port,
			// also yields true, so true does not prove the buffer was checked.
			if (err == ERROR_NONE && bufferEmpty.getData() == 0) return false;
		}
		return true;
	}

	/**
	 * 打开底座串口。
	 * 
	 * @param bps
	 *            串口波特率<br/>
	 *            如{@link #BPS_1200}、{@link #BPS_2400}、{@link #BPS_4800}、{@link #BPS_9600}、{@link #BPS_19200}、{@link #BPS_57600}、{@link #BPS_115200}、{@link #BPS_38400}等
	 * @param par
	 *            串口校验位类型<br/>
	 *            可为{@link #PAR_NONE}、{@link #PAR_ODD}、{@link #PAR_EVEN}
	 * @param dps
	 *            串口数据位大小<br/>
	 *            可为{@link #DBS_7}、{@link #DBS_8}
	 * @return
	 *         <ul>
	 *         <li>如果为0，表示操作成功。</li>
	 *         <li>如果为{@link #ERROR_FAIL}，表示操作失败。</li>
	 *         <li>如果为{@link #ERROR_TIMEOUT}，表示操作超时。</li>
	 *         <li>如果为{@link #ERROR_DEVICE_DISABLE}，表示底座串口不可用。</li>
	 *         <li>如果为{@link #ERROR_DEVICE_USED}，表示底座串口被占用。</li>
	 *         <li>如果为{@link #ERROR_COMM}，表示底座通信错误。</li>
	 *         <li>如果为{@link #ERROR_INIT}，表示设备未初始化。</li>
	 *         <li>如果为{@link #ERROR_PARAM}，表示参数错误。</li>
	 *         <li>如果为{@link #ERROR_SERVER_NOT_EXIST}，表示底座服务未启动。</li>
	 *         <li>如果为{@link #ERROR_STATUS_ERROR}，表示错误的底座状态</li>
	 *         </ul>
	 */
	public int open(final int bps, final int par, final int dps) {
		int err = new DockerRequest(packageName, dockerName) {
			@Override
			protected void writeParams(Parcel data) {
				data.writeByteArray(StringUtil.getGBK(portName));
				// The order is bps, par, dps, as the service reads it. These are the BPS_, PAR_
				// and DBS_ codes, not raw rates: 9600 baud is sent as BPS_9600 = 4.
				data.writeInt(bps);
				data.writeInt(par);
				data.writeInt(dps);
			}
		}.interact(Docker.DOCKER_VSP_OPEN);
		// open does not check isOpen, so it may be called again. Any failure marks the port
		// closed, even if it was open before.
		isOpen = err == ERROR_NONE;
		return err;
	}

	/**
	 * 从底座串口读取最多expectedLen长度数据。<br/>
	 * 此方法将读取串口接收缓冲区数据。
	 * 
	 * @param expectedLen
	 *            最多需要读取的数据长度，不能为负数
	 * @param buffer
	 *            用来存放读取的数据<br/>
	 *            如果为null，则表示抛弃数据。
	 * @param timeout
	 *            读取超时，不能为负数
	 * @return
	 *         <ul>
	 *         <li>如果为0，表示操作成功。</li>
	 *         <li>如果为{@link #ERROR_FAIL}，表示串口未初始化操作。</li>
	 *         <li>如果为{@link #ERROR_TIMEOUT}，表示操作超时。</li>
	 *         <li>如果为{@link #ERROR_DEVICE_USED}，表示底座串口被占用。</li>
	 *         <li>如果为{@link #ERROR_COMM}，表示底座通信错误。</li>
	 *         <li>如果为{@link #ERROR_SERVER_NOT_EXIST}，表示底座服务未启动。</li>
	 *         <li>如果为{@link #ERROR_STATUS_ERROR}，表示错误的底座状态</li>
	 *         </ul>
	 */
	public int read(final int expectedLen, final BytesBuffer buffer,
			final int timeout) {
		// Arguments are checked before the open state, so a negative length is rejected even on a
		// closed port.
		Precondition.checkArgument(expectedLen >= 0,
				"expectedLen can't be negative!");
		Precondition.checkArgument(timeout >= 0, "timeout can't be negative!");
		if (!isOpen) return ERROR_FAIL;
		return new DockerRequest(packageName, dockerName) {
			@Override
			protected void writeParams(Parcel data) {
				data.writeByteArray(StringUtil.getGBK(portName));
				data.writeInt(expectedLen);
				data.writeInt(timeout);
			}

			@Override
			protected void readReply(Parcel data) {
				// The buffer is left untouched when it is null (data discarded) or when the reply
				// holds only the status code. Otherwise its content is replaced by the received
				// bytes, at most expectedLen of them.
				if (buffer != null && data.dataAvail() > 0) {
					buffer.setData(data.createByteArray());
				}
			}
		}.interact(Docker.DOCKER_VSP_READ);
	}

	/**
	 * 更新底座串口配置。
	 * 
	 * @param bps
	 *            串口波特率<br/>
	 *            如{@link #BPS_1200}、{@link #BPS_2400}、{@link #BPS_4800}、{@link #BPS_9600}、{@link #BPS_19200}、{@link #BPS_57600}、{@link #BPS_115200}、{@link #BPS_38400}等
	 * @param par
	 *            串口校验位类型<br/>
	 *            可为{@link #PAR_NONE}、{@link #PAR_ODD}、{@link #PAR_EVEN}
	 * @param dps
	 *            串口数据位大小<br/>
	 *            可为{@link #DBS_7}、{@link #DBS_8}
	 * @return
	 *         <ul>
	 *         <li>如果为0，表示操作成功。</li>
	 *         <li>如果为{@link #ERROR_FAIL}，表示串口尚未初始化。</li>
	 *         <li>如果为{@link #ERROR_TIMEOUT}，表示操作超时。</li>
	 *         <li>如果为{@link #ERROR_DEVICE_DISABLE}，表示底座串口不可用。</li>
	 *         <li>如果为{@link #ERROR_DEVICE_USED}，表示底座串口被占用。</li>
	 *         <li>如果为{@link #ERROR_COMM}，表示底座通信错误。</li>
	 *         <li>如果为{@link #ERROR_SERVER_NOT_EXIST}，表示底座服务未启动。</li>
	 *         <li>如果为{@link #ERROR_STATUS_ERROR}，表示错误的底座状态</li>
	 *         </ul>
	 */
	public int updateConfig(final int bps, final int par, final int dps) {
		if (!isOpen) return ERROR_FAIL;
		return new DockerRequest(packageName, dockerName) {
			@Override
			protected void writeParams(Parcel data) {
				data.writeByteArray(StringUtil.getGBK(portName));
				data.writeInt(bps);
				data.writeInt(par);
				data.writeInt(dps);
			}
		}.interact(Docker.DOCKER_VSP_UPDATE_CONFIG);
	}

	/**
	 * 将数据写入到底座串口发送缓冲区。
	 * 
	 * @param sendData
	 *            要发送的数据
	 * @param timeout
	 *            发送超时，不能为负数
	 * @return
	 *         <ul>
	 *         <li>如果为0，表示操作成功。</li>
	 *         <li>如果为{@link #ERROR_FAIL}，表示串口尚未初始化。</li>
	 *         <li>如果为{@link #ERROR_TIMEOUT}，表示操作超时。</li>
	 *         <li>如果为{@link #ERROR_DEVICE_DISABLE}，表示底座串口不可用。</li>
	 *         <li>如果为{@link #ERROR_DEVICE_USED}，表示底座串口被占用。</li>
	 *         <li>如果为{@link #ERROR_COMM}，表示底座通信错误。</li>
	 *         <li>如果为{@link #ERROR_SERVER_NOT_EXIST}，表示底座服务未启动。</li>
	 *         <li>如果为{@link #ERROR_STATUS_ERROR}，表示错误的底座状态</li>
	 *         </ul>
	 */
	public int write(final byte[] sendData, final int timeout) {
		// Only the timeout is checked; sendData is passed to the parcel as given.
		Precondition.checkArgument(timeout >= 0, "timeout can't be negative!");
		if (!isOpen) return ERROR_FAIL;
		return new DockerRequest(packageName, dockerName) {
			@Override
			protected void writeParams(Parcel data) {
				data.writeByteArray(StringUtil.getGBK(portName));
				data.writeByteArray(sendData);
				data.writeInt(timeout);
			}
		}.interact(Docker.DOCKER_VSP_WRITE);
	}

	/**
	 * BPS_ values are codes, not rates, and do not follow rate order: 115200 baud is 9 while 38400
	 * baud is 10.
	 */
	public static final int BPS_115200 = 9;

	public final static int BPS_1200 = 1;
	/**
	 * 波特率为38400
	 */
	public final static int BPS_38400 = 10;
	public static final int BPS_19200 = 7;

	public static final int BPS_2400 = 2;
	public static final int BPS_4800 = 3;
	public static final int BPS_57600 = 8;
	public static final int BPS_9600 = 4;
	/**
	 * 数据位为7位
	 */
	public static final int DBS_7 = 7;
	/**
	 * DBS_ values equal the number of data bits.
	 */
	public static final int DBS_8 = 8;
	/**
	 * 偶校验
	 */
	public static final int PAR_EVEN = 69;
	/**
	 * 无校验
	 */
	public static final int PAR_NONE = 78;
	/**
	 * 奇校验
	 */
	public static final int PAR_ODD = 79;
}
