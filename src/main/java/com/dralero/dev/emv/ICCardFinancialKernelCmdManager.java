package com.dralero.dev.emv;

import android.os.IBinder;

/**
 * EMV 服务的金融内核命令
 */
public class ICCardFinancialKernelCmdManager {

	private IBinder mBinder;

	public ICCardFinancialKernelCmdManager(IBinder binder) {
		mBinder = binder;
	}
}
