/*
 * Base for device managers that connect to a Binder service registered by name, starting the
 * backing Android service when the binder is missing. The constructor resolves the two names from
 * the subclass's DeviceName annotation, waits for a live binder, passes it to the subclass through
 * onServiceStart and registers a death recipient. When the service dies, that recipient restarts
 * it, waits again and hands the fresh binder to onServiceStart, so subclasses should keep only the
 * latest binder.
 */
package com.dralero.dev.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.annotation.Annotation;
import java.util.List;

public abstract class AbstractDeviceManager {
	private String bName;
	private String sName;
	private Context mContext;
	public AbstractDeviceManager(Context context) throws Exception {
		this.mContext = context;
		getDeviceName();
		IBinder binder = makeSureServiceStarted();
		onServiceStart(binder);
		try {
			binder.linkToDeath(new DeviceDeathNote(), 0);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * getDeviceName still runs first and still requires the annotation; only bName is then
	 * replaced by the argument, while sName comes from the annotation.
	 */
	public AbstractDeviceManager(Context context, String bName) throws Exception {
		this.mContext = context;
		getDeviceName();
		this.bName = bName;
		IBinder binder = makeSureServiceStarted();
		onServiceStart(binder);
		try {
			binder.linkToDeath(new DeviceDeathNote(), 0);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public static Intent createExplicitFromImplicitIntent(Context context,
			Intent implicitIntent) {
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resInfo = pm
				.queryIntentServices(implicitIntent, 0);
		// Returns null unless exactly one service answers the intent, so zero matches and several
		// matches both count as not found.
		if (resInfo == null || resInfo.size() != 1) {
			return null;
		}
		ResolveInfo serviceInfo = resInfo.get(0);
		String packageName = serviceInfo.serviceInfo.packageName;
		String className = serviceInfo.serviceInfo.name;
		ComponentName component = new ComponentName(packageName, className);
		
		Intent explicitIntent = new Intent(implicitIntent);
		explicitIntent.setComponent(component);
		return explicitIntent;
	}

	private class DeviceDeathNote implements IBinder.DeathRecipient {
		@Override
		public void binderDied() {
			Log.e("_DeathNote_", bName + "  is dead, restart it");
			try {
				pullDeviceServiceUp();
				IBinder binder = makeSureServiceStarted();
				onServiceStart(binder);
				binder.linkToDeath(this, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void getDeviceName() {
		// Locals shadow the fields so the fields stay untouched until both annotation values are
		// known to be non-empty; otherwise IllegalArgumentException is thrown.
		if (bName == null || sName == null) {
			Annotation annotation = getClass().getAnnotation(DeviceName.class);
			String bName = null;
			String sName = null;
			if (annotation instanceof DeviceName) {
				bName = ((DeviceName) annotation).bName();
				sName = ((DeviceName) annotation).sName();
			}
			if (TextUtils.isEmpty(bName) || TextUtils.isEmpty(sName)) {
				throw new IllegalArgumentException("unknown DeviceName");
			}
			this.bName = bName;
			this.sName = sName;
		}
	}

	private IBinder makeSureServiceStarted() throws Exception {
		IBinder binder = ServiceManager.getService(bName);
		if (binder == null || !binder.isBinderAlive()) {
			pullDeviceServiceUp();
			// Polls every 50 ms with no attempt limit, so the calling thread blocks until the
			// started service registers a live binder under bName.
			do {
				binder = ServiceManager.getService(bName);
				Thread.sleep(50);
			} while (binder == null || !binder.isBinderAlive());
		}
		return binder;
	}

	private void pullDeviceServiceUp() throws Exception {
		Intent intent = new Intent(sName);
        
        // Apps targeting Lollipop or later cannot start services with an implicit intent, so the
        // action is first resolved to a single explicit component.
        if (mContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			intent = createExplicitFromImplicitIntent(mContext, intent);
			if (intent  == null)
				throw new Exception("Device Service Doesn't exsist");
		}

		ComponentName cn = mContext.startService(intent);
		if (cn == null) {
			throw new Exception("Device Service Doesn't exsist");
		}
	}

	protected abstract void onServiceStart(IBinder binder);
	
	public void setDeviceName(String bName, String sName){
		this.bName = bName;
		this.sName = sName;
	}
}
