/*
 * Gives app code blocking access to the barcode device service: getManager builds one shared
 * instance whose superclass constructor locates the service binder and hands it to onServiceStart,
 * after which scanBarCode and cancelScan forward over that IBarCode connection.
 */
package com.dralero.dev.barcode;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;

@DeviceName(bName = "dralero_device_bardcode", sName = "DeviceBarCodeService")
public class BarCodeManager extends AbstractDeviceManager{

	private static BarCodeManager mInstance;
	/**
	 * Assigned from onServiceStart while the superclass constructor runs; it has no initializer,
	 * so the value survives once super() returns.
	 */
	private IBarCode mService;
	
	private BarCodeManager(Context context) throws Exception {
		super(context);
	}

	public static BarCodeManager getManager(Context context){
		if (mInstance==null) {
			try {
				mInstance = new BarCodeManager(context);
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		return mInstance;
	}

	public void cancelScan(){
		try {
			mService.cancelScan();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onServiceStart(IBinder binder) {
		mService = IBarCode.Stub.asInterface(binder);
	}
	
	public byte[] scanBarCode() throws DeviceBaseException{
		try {
			BinderRet ret = mService.scanBarCode();
			DeviceErrorHandler.throwException(ret.getRet());
			return ret.getData();
		} catch (RemoteException e) {
		}
		// Reached only when the remote call throws RemoteException.
		return null;
	}

}
