package com.dralero.dev.emv;

import android.os.IBinder;

/**
 * 应用向内核回送请求结果 (金额、密码、AID 选择等) 的命令
 */
public class ICCardLoadToKernelRequstCmdManager {

	private IICCardLoadToKernelRequstCmd mService;

	public ICCardLoadToKernelRequstCmdManager(IBinder binder) {
		mService = IICCardLoadToKernelRequstCmd.Stub.asInterface(binder);
	}
}
