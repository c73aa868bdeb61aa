// Stand-in for the terminal ROM's barcode service, binder "dralero_device_bardcode" (DeviceBarCodeService).
package com.dralero.rom;

import com.dralero.dev.barcode.IBarCode;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.error.DeviceErrorHandler;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The scanner reads the codes a test holds in front of it ({@link #show}); a scan waits up to the timeout
 * (ret -2 when none), cancelScan ends a waiting scan with no data.
 */
public class BarCodeService extends IBarCode.Stub {
	private static final byte[] CANCEL = new byte[0];
	private final LinkedBlockingQueue<byte[]> codes = new LinkedBlockingQueue<byte[]>();
	public volatile long timeoutMs = 5000;

	public void show(String code) {
		codes.add(code.getBytes(StandardCharsets.US_ASCII));
	}

	@Override
	public BinderRet scanBarCode() {
		try {
			byte[] code = codes.poll(timeoutMs, TimeUnit.MILLISECONDS);
			if (code == null) {
				return new BinderRet(DeviceErrorHandler.ERROR_TIMEOUT);
			}
			return new BinderRet(0, code == CANCEL ? null : code, null);
		} catch (InterruptedException e) {
			return new BinderRet(-1);
		}
	}

	@Override
	public void cancelScan() {
		codes.add(CANCEL);
	}
}
