/*
 * Abstract base for dock devices. It holds the calling package name and the dock name, and defines
 * the shared error and status codes along with the package-private function IDs. Each request
 * sends its function ID as the first int through DockerRequest. The serial-port function IDs run
 * upward from 256 and the Ethernet ones from 512, matching the two offset constants. getDockStatus
 * shows the usual pattern: an anonymous DockerRequest whose readReply copies the answer into a
 * caller-supplied buffer, with interact's result code returned unchanged.
 */
package com.landicorp.android.eptapi.dock;

import android.os.Parcel;

import com.landicorp.android.eptapi.log.Logger;
import com.landicorp.android.eptapi.service.MasterController;
import com.landicorp.android.eptapi.utils.IntegerBuffer;
import com.landicorp.android.eptapi.utils.Precondition;

/**
 * 底座设备类
 * 提供获取和底座相关的设备的接口。
 */
public abstract class Docker {

	private static final Logger logger = Logger.getLogger(Docker.class);

	static final String DOCKER_BT = "BT";
	static final String DOCKER_WIFI = "WIFI";

	/**
	 * 错误代码：底座服务发生错误
	 */
	public static final int ERROR_COMM_ERROR = 166;

	/**
	 * 错误代码：设备不可用
	 */
	public static final int ERROR_DEVICE_DISABLE = 141;

	/**
	 * 错误代码：设备被占用
	 */
	public static final int ERROR_DEVICE_USED = 137;

	/**
	 * 错误代码：操作失败
	 */
	public static final int ERROR_FAIL = 1;

	/**
	 * 错误代码：操作成功
	 */
	public static final int ERROR_NONE = 0;

	/**
	 * 错误代码：参数错误
	 */
	public static final int ERROR_PARAM = 139;

	public final static int ERROR_RECONNECT_TIMEOUT = 168;

	/**
	 * 错误代码：底座服务未启动
	 */
	public static final int ERROR_SERVER_NOT_EXIST = 165;

	/**
	 * 错误代码：错误的状态
	 */
	public static final int ERROR_STATUS_ERROR = 167;

	/**
	 * 错误代码：超时
	 */
	public final static int ERROR_TIMEOUT = 138;

	/**
	 * 底座功能：ETH
	 */
	public static final String ETH = "ETH";

	static final int DOCKER_ETH_CLOSE = 513;

	static final int DOCKER_ETH_GET_NETWORK_INFO = 517;
	/**
	 * Equal to DOCKER_ETH_OPEN, which is the first of the Ethernet function IDs.
	 */
	private static final int DOCKER_ETH_OFFSET = 512;

	/**
	 * 内部常量，打开底座以太网
	 */
	static final int DOCKER_ETH_OPEN = 512;
	/**
	 * The Ethernet function IDs skip 514 and 515; only 512, 513, 516 and 517 are defined here.
	 */
	static final int DOCKER_ETH_SET_NETWORK_INFO = 516;
	private static final int DOCKER_GET_ALL_DOCKER_INFOS = 1;
	private static final int DOCKER_GET_DOCKER_STATUS = 2;
	/**
	 * 内部常量，{@link DockPort#clearBuffer()}专用
	 */
	static final int DOCKER_VSP_CLEAR_BUFFER = 261;

	/**
	 * 内部常量，{@link DockPort#close()}专用
	 */
	static final int DOCKER_VSP_CLOSE = 257;

	/**
	 * 内部常量，{@link DockPort#isBufferEmpty()}专用
	 */
	static final int DOCKER_VSP_IS_BUFFER_EMPTY = 260;

	/**
	 * 内部常量，{@link DockPort#open(int, int, int)}专用
	 */
	static final int DOCKER_VSP_OPEN = 256;

	/**
	 * 内部常量，{@link DockPort#read(int, BytesBuffer, int)}专用
	 */
	static final int DOCKER_VSP_READ = 259;

	/**
	 * 内部常量，{@link DockPort#updateConfig(int, int, int)}专用
	 */
	static final int DOCKER_VSP_UPDATE_CONFIG = 262;

	/**
	 * Equal to DOCKER_VSP_OPEN; the serial-port function IDs from 256 to 262 are each 0 to 6 above
	 * this value.
	 */
	private static final int DOCKER_VSP_OFFSET = 256;

	/**
	 * 内部常量，{@link DockPort#write(byte[], int)}专用
	 */
	static final int DOCKER_VSP_WRITE = 258;

	public static final String BASEUSBD = "BASEUSBD";

	/**
	 * 底座功能：底座模拟串口2
	 */
	public static final String BASEUSBCOM2 = "BASEUSBCOM2";

	/**
	 * 底座功能：底座模拟串口1
	 */
	public static final String BASEUSBCOM1 = "BASEUSBCOM1";

	/**
	 * 底座功能：底座0串口
	 */
	public static final String BASECOM0 = "BASECOM0";

	/**
	 * 底座状态：其它状态
	 */
	public static final int STATUS_OTHER = 160;

	/**
	 * 底座状态：未配对
	 */
	public static final int STATUS_UNPAIRED = 162;

	/**
	 * 底座状态：已配对但通道未连接
	 */
	public static final int STATUS_PAIRED = 163;

	/**
	 * 底座状态：通道已连接
	 */
	public static final int STATUS_CHANNEL_CONNECTED = 164;

	/**
	 * 底座状态：通道未打开
	 */
	public static final int STATUS_CHANNEL_NOT_OPENED = 161;

	/**
	 * Together with packageName, this is passed into every DockerRequest; subclasses in this
	 * package also use both to build cache keys.
	 */
	protected String dockerName;

	private MasterController mMCtrl = MasterController.getInstance();

	protected String packageName;

	/**
	 * The constructor is package-private, so only classes in this package can subclass Docker or
	 * create one.
	 */
	Docker(String packageName, String dockerName) {
		this.packageName = packageName;
		this.dockerName = dockerName;
	}

	/**
	 * 获取底座状态
	 * 
	 * @param status
	 *            用于存储底座状态的<code>IntegerBuffer</code>，不能为空<br/>
	 * @return 如果为{@value #ERROR_NONE}，表示操作成功。<br/>
	 *         如果为{@value #ERROR_FAIL}，表示操作失败。<br/>
	 *         如果为{@value #ERROR_SERVER_NOT_EXIST}
	 *         ，表示底座服务未启动。<br/>
	 *         如果为{@value #ERROR_COMM_ERROR}，表示通信错误。<br/>
	 *         如果为{@value #ERROR_RECONNECT_TIMEOUT}
	 *         ，表示底座重连超时。<br/>
	 */
	public int getDockStatus(final IntegerBuffer status) {
		// status must be non-null because the reply callback writes into it.
		Precondition.checkNotNull(status);
		return new DockerRequest(packageName, dockerName) {
			@Override
			void readReply(Parcel data) {
				// interact calls readReply only when the service returned ERROR_NONE. If the reply
				// has no data after the error code, status keeps whatever value it held before.
				if (data.dataAvail() > 0) status.setData(data.readInt());
			}
		}.interact(DOCKER_GET_DOCKER_STATUS);
	}
}
