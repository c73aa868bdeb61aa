package com.dralero.dev.iccard;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.rfcard.IRFCard;

/**
 * 接触式IC卡管理类. 卡座服务与非接服务同一接口 (复位、APDU、下电、状态)
 */
@DeviceName(bName = "dralero_device_iccard", sName = "DeviceICCardService")
public class ICCardManager extends AbstractDeviceManager {
	private static ICCardManager mInstance;
	private IRFCard mService;

	private ICCardManager(Context context) throws Exception {
		super(context);
	}

	public static ICCardManager getManager(Context context) {
		if (mInstance == null) {
			try {
				mInstance = new ICCardManager(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mInstance;
	}

	@Override
	protected void onServiceStart(IBinder service) {
		mService = IRFCard.Stub.asInterface(service);
	}

	public boolean halt() throws DeviceBaseException {
		try {
			DeviceErrorHandler.throwException(mService.halt());
			return true;
		} catch (RemoteException e) {
		}
		return false;
	}

	public byte[] reset() throws DeviceBaseException {
		try {
			BinderRet ret = mService.reset();
			DeviceErrorHandler.throwException(ret.getRet());
			return ret.getData();
		} catch (RemoteException e) {
		}
		return null;
	}

	public byte[] apdu(byte[] apdu) throws DeviceBaseException {
		try {
			BinderRet ret = mService.sendApdu(apdu);
			DeviceErrorHandler.throwException(ret.getRet());
			return ret.getData();
		} catch (RemoteException e) {
		}
		return null;
	}

	public int state() throws DeviceBaseException {
		int result = 0;
		try {
			result = mService.state();
			DeviceErrorHandler.throwException(result);
		} catch (RemoteException e) {
		}
		return result;
	}
}
