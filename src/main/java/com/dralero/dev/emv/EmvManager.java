/*
 * Singleton entry point to the EMV device service: the superclass finds and starts the service
 * binder, onServiceStart wraps it as IEmvServer, and each getter asks that service for a
 * sub-binder and wraps it in its own command manager. Every getter returns null when the remote
 * call throws RemoteException, and getManager returns null when construction fails.
 */
package com.dralero.dev.emv;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.DeviceName;

@DeviceName(bName = "dralero_device_emv", sName = "DeviceEmvService")
public class EmvManager extends AbstractDeviceManager {
	private static EmvManager mInstance;
	/**
	 * Set while the superclass constructor runs, through onServiceStart, and replaced when the
	 * service restarts; having no initializer keeps the assigned value after super() returns.
	 */
	private IEmvServer mService;
	public static short SOCKET_READ_TIMEOUT_EXCEPTION = 0x0001;
	public static short INVALID_PACKET_EXCEPTION = 0x0002;

	private EmvManager(Context context) throws Exception {
		super(context);
	}

	public static EmvManager getManager(Context context) {
		if (mInstance == null) {
			try {
				mInstance = new EmvManager(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mInstance;
	}

	public ICCardFinancialAppCmdManager getICCardFinancialAppCmdManager() {
		try {
			return new ICCardFinancialAppCmdManager(
					mService.getICCardFinancialAppCmd());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public ICCardFinancialKernelCmdManager getICCardFinancialKernelCmdManager() {
		try {
			return new ICCardFinancialKernelCmdManager(
					mService.getICCardFinancialKernelCmd());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public ICCardLoadToKernelRequstCmdManager getICCardLoadToKernelRequstCmdManager() {
		try {
			return new ICCardLoadToKernelRequstCmdManager(
					mService.getICCardLoadToKernelRequstCmd());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onServiceStart(IBinder binder) {
		mService = IEmvServer.Stub.asInterface(binder);
	}
}
