/*
 * A WiFi dock exposed as one shared instance per calling package. It hands out serial-port and
 * Ethernet objects that are cached in static concurrent maps keyed by package, dock and port name,
 * so repeated lookups return the same object and its open state. addNetwork and callPairActivity
 * are blocking DockerRequest calls. pair is asynchronous: the listener is saved in
 * ServiceVariable, installed in MasterController and passed as the reply target. When the result
 * arrives, onListened removes that saved record before calling onPaired or onError. While a saved
 * record exists, a new pair call fails at once.
 */
package com.landicorp.android.eptapi.dock;

import android.os.Parcel;

import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.listener.RemoteListener;
import com.landicorp.android.eptapi.log.Logger;
import com.landicorp.android.eptapi.service.MasterController;
import com.landicorp.android.eptapi.service.RequestCode;
import com.landicorp.android.eptapi.service.ServiceVariable;
import com.landicorp.android.eptapi.utils.DeviceKeys;
import com.landicorp.android.eptapi.utils.Precondition;
import com.landicorp.android.eptapi.utils.StringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * WiFi底座设备。
 */
public class WifiDocker extends Docker {

	private static final Logger logger = Logger.getLogger(WifiDocker.class);

	private static final int DOCKER_ADD_NETWORK = 4;
	private static final int DOCKER_CALL_PAIR_ACTIVITY = 5;

	private static final int DOCKER_PAIR = 3;

	/**
	 * These maps are static, so every WifiDocker shares them. Each lookup does its check and put
	 * inside a synchronized block so that two threads asking for the same key get the same object.
	 */
	private static Map<String, WifiDocker> DOCKERS = new ConcurrentHashMap<String, WifiDocker>();
	private static Map<String, DockEthernet> ETHERNET_PORTS = new ConcurrentHashMap<String, DockEthernet>();
	private static Map<String, DockPort> SERIAL_PORTS = new ConcurrentHashMap<String, DockPort>();

	public static WifiDocker getInstance() {
		return getInstance(MasterController.getInstance().getDefaultAppName());
	}

	public static WifiDocker getInstance(String packageName) {
		Precondition.checkNotEmpty(packageName);
		WifiDocker docker;
		synchronized (DOCKERS) {
			// The literal "WIFI" has the same value as DOCKER_WIFI, so the key and the dock name
			// stay in step.
			String key = DeviceKeys.createKey(packageName, "WIFI");
			if (DOCKERS.containsKey(key)) {
				docker = DOCKERS.get(key);
			} else {
				docker = new WifiDocker(packageName, "WIFI");
				DOCKERS.put(key, docker);
			}
		}
		return docker;
	}

	private MasterController mMCtrl;

	/**
	 * Holds the ID returned by saveListener for the current pairing. pair uses it to detect a
	 * pairing that is still running, and stopLocal uses it to remove that pairing.
	 */
	private int mOnPairListenerID;

	private WifiDocker(String packageName, String name) {
		super(packageName, name);
		mMCtrl = MasterController.getInstance();
	}

	/**
	 * Returns false if the saved record has already been removed, so uninstallListener runs at
	 * most once for each saved ID.
	 */
	private synchronized boolean stopLocal() {
		Integer id = ServiceVariable.removeListener(packageName,
				mOnPairListenerID);
		if (id == null) return false;
		else {
			mMCtrl.uninstallListener(packageName, id);
			return true;
		}
	}

	/**
	 * 将指定SSID添加到底座。
	 * 
	 * @param ssid
	 *            底座WiFi名称
	 * @return 如果为{@value #ERROR_NONE}，表示操作成功。<br/>
	 *         如果为{@value #ERROR_FAIL}，表示操作失败。<br/>
	 *         如果为{@value #ERROR_TIMEOUT}，表示操作超时。<br/>
	 *         如果为{@value #ERROR_DEVICE_USED}
	 *         ，表示底座已被占用。<br/>
	 *         如果为{@value #ERROR_SERVER_NOT_EXIST}
	 *         ，表示底座服务未启动。<br/>
	 *         如果为{@value #ERROR_COMM_ERROR}，表示通信错误。<br/>
	 *         如果为{@value #ERROR_RECONNECT_TIMEOUT}
	 *         ，表示底座重连超时。<br/>
	 */
	public int addNetwork(final String ssid) {
		return new DockerRequest(packageName, dockerName) {
			@Override
			void writeParams(Parcel data) {
				data.writeByteArray(StringUtil.getGBK(ssid));
			}
		}.interact(DOCKER_ADD_NETWORK);
	}

	/**
	 * 此方法可以调用底座WiFi戳卡的配对界面。
	 * 
	 * @return 如果为{@value #ERROR_NONE}，表示操作成功。<br/>
	 *         如果为{@value #ERROR_FAIL}，表示操作失败。<br/>
	 *         如果为{@value #ERROR_TIMEOUT}，表示操作超时。<br/>
	 *         如果为{@value #ERROR_DEVICE_USED}
	 *         ，表示底座被占用。<br/>
	 *         如果为{@value #ERROR_SERVER_NOT_EXIST}
	 *         ，表示底座服务未启动。<br/>
	 *         如果为{@value #ERROR_COMM_ERROR}，表示通信错误。<br/>
	 *         如果为{@value #ERROR_RECONNECT_TIMEOUT}
	 *         ，表示底座重连超时。<br/>
	 */
	public int callPairActivity() {
		// The empty anonymous subclass sends only the function ID and the dock name, and reads
		// back only the result code.
		return new DockerRequest(packageName, dockerName) {}
				.interact(DOCKER_CALL_PAIR_ACTIVITY);
	}

	/**
	 * 获取底座以太网对象。
	 * 
	 * @param portName
	 *            底座通道名称，一般使用{@link Docker#ETH}。<br/>
	 * @return 对应于参数的底座以太网设备对象
	 */
	public DockEthernet getDockEthernet(String portName) {
		Precondition.checkNotEmpty(portName);
		// dockerName 不能为空，此处不做判断
		DockEthernet ethernet;
		synchronized (ETHERNET_PORTS) {
			// The dock name is part of the key, so the same port name on different docks maps to
			// separate objects.
			String key = DeviceKeys.createKey(packageName, dockerName, portName);
			if (ETHERNET_PORTS.containsKey(key)) {
				ethernet = ETHERNET_PORTS.get(key);
			} else {
				ethernet = new DockEthernet(packageName, dockerName, portName);
				ETHERNET_PORTS.put(key, ethernet);
			}
		}
		return ethernet;
	}

	/**
	 * 获取底座串口设备对象。
	 * 
	 * @param portName
	 *            底座通道名称，可使用{@link Docker#BASECOM0}、
	 *            {@link Docker#BASEUSBCOM1}或{@link Docker#BASEUSBCOM2}。<br/>
	 * @return 对应于参数的底座串口设备对象。
	 */
	public DockPort getDockPort(String portName) {
		Precondition.checkNotEmpty(portName);
		// dockerName 不能为空，此处不做判断
		DockPort port;
		synchronized (SERIAL_PORTS) {
			String key = DeviceKeys.createKey(packageName, dockerName, portName);
			if (SERIAL_PORTS.containsKey(key)) {
				port = SERIAL_PORTS.get(key);
			} else {
				port = new DockPort(packageName, dockerName, portName);
				SERIAL_PORTS.put(key, port);
			}
		}
		return port;
	}

	/**
	 * 对此底座配对WiFi。
	 * 
	 * 只有{@link OnPairResultListener#onPaired()}被调用时，才能说明是成功的。
	 * 
	 * @param listener
	 *            配对监听器，不能为空。
	 */
	public synchronized void pair(OnPairResultListener listener) {
		Precondition.checkNotNull(listener);
		// A listener still saved here means the previous pairing has not delivered its result. The
		// new listener then gets onError(ERROR_FAIL) synchronously, and no request is sent.
		if (ServiceVariable.getListener(packageName, mOnPairListenerID) != null) {
			logger.error("### pair has not finished! ###");
			listener.onError(ERROR_FAIL);
		} else {
			synchronized (listener) {
				// A listener already running for another WifiDocker is rejected; reusing it on
				// this same dock is allowed.
				if (listener.isStarted() && listener.getDevice() != this) {
					throw new IllegalArgumentException(
							"one listener cannot be used to listen two devices!");
				}
				listener.setDevice(this);
				listener.setStarted(true);
				listener.setPackageName(packageName);
			}
			// The ID is saved before the request is sent, so the pending check above and stopLocal
			// can find it.
			mOnPairListenerID = ServiceVariable.saveListener(packageName,
					listener);
			Parcel data = Parcel.obtain();
			try {
				data.writeInt(DOCKER_PAIR);
				data.writeByteArray(StringUtil.getGBK(dockerName));
				mMCtrl.installListener(packageName, listener);
				mMCtrl.request(packageName, RequestCode.DOCKER_INTERFACE,
						data, listener);
			} catch (RequestException e) {
				e.printStackTrace();
				// Undoes the setup: this clears the started flag and removes the saved record, so
				// a later pair call is not blocked.
				listener.stopLocal();
				listener.onError(ERROR_FAIL);
			} finally {
				data.recycle();
			}
		}
	}

	public static abstract class OnPairResultListener extends RemoteListener {

		static final int ID = 2849;

		private WifiDocker device;

		private boolean isStarted;

		/**
		 * The listener's lock is released before device.stopLocal takes the WifiDocker's lock, so
		 * the two locks are never held together here.
		 */
		private void stopLocal() {
			WifiDocker device = this.device;
			synchronized (this) {
				setStarted(false);
			}
			device.stopLocal();
		}

		WifiDocker getDevice() {
			return device;
		}

		public final int getEventId() {
			return ID;
		}

		public boolean isStarted() {
			return isStarted;
		}

		public void onCrash() {
			onError(ERROR_FAIL);
		}

		/**
		 * This only clears the started flag; the record saved in ServiceVariable is left as it is.
		 */
		public void onDetached() {
			synchronized (this) {
				setStarted(false);
			}
		}

		public abstract void onError(int errorCode);

		protected final void onListened(Parcel reply) {
			// The saved record is removed before either callback runs, so pair can be called again
			// from inside onPaired or onError.
			stopLocal();
			if (reply.dataAvail() == 0) {
				WifiDocker.logger.error("# OnPairResultListener | onListened | reply data error!");
				onError(ERROR_FAIL);
			} else {
				int err = reply.readInt();
				if (err == ERROR_NONE) onPaired();
				else onError(err);
			}
		}

		public abstract void onPaired();

		void setDevice(WifiDocker device) {
			this.device = device;
		}

		public void setStarted(boolean isStarted) {
			this.isStarted = isStarted;
		}
	}

}
