/*
 * Implements ICCardDevInf on top of the ICCardManager obtained from an Android Context. open and
 * close do nothing, and reset and APDU results pass through unchanged, null included.
 */
package com.dralero.mid.imp.socketimp.v8;

import android.content.Context;

import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.iccard.ICCardManager;
import com.dralero.mid.exception.DraleroApiException;
import com.dralero.mid.inf.ICCardDevInf;

public class ICCardDevSocketImp  implements ICCardDevInf {
	private ICCardManager icCardManager;
	public ICCardDevSocketImp(Context context) throws Exception {
		super();
		icCardManager = ICCardManager.getManager(context);
	}

	public void close() throws Exception {
	}

	public void halt() throws Exception {
		try {
			icCardManager.halt();
		} catch (DeviceBaseException e) {
			// Maps the manager's error into the same IndicationException form as the native
			// wrapper, with device id 0x03 and the error id masked to one byte.
			throw new DraleroApiException.IndicationException(0x03, e.getErrorId());
		}
	}
	
	public void open() throws Exception {
	}


	public byte[] cardReset() throws Exception {
		byte[] recv =icCardManager.reset();
		if (recv == null ) {
			return null;
		}
		return recv;
	}

	public byte[] send(byte[] APDU) throws Exception {
		byte[] recv = icCardManager.apdu(APDU);
		if (recv == null ) {
			return null;
		}
		return recv;
	}

	@Override
	public byte status() throws Exception {
		return (byte)icCardManager.state();
	}

	@Override
	public void setTimeout(int timeout) {

	}

}
