/*
 * Adapts the static ICCardNative calls to ICCardDevInf. open, close and halt turn a failure result
 * into IndicationException, while cardReset and send check the response through checkResponse and
 * return it without its leading status byte.
 */
package com.dralero.mid.imp.socketimp;

import com.dralero.dev_manager.ICCardNative;
import com.dralero.mid.exception.DraleroApiException;
import com.dralero.mid.inf.ICCardDevInf;

class ICCardDevSocketImp extends AbstractDev implements ICCardDevInf {
	private ICCardNative inative ;
	public ICCardDevSocketImp() throws Exception {
		super();
		inative = new ICCardNative();
	}

	public void close() throws Exception {
		if (0 != ICCardNative.devClose()) {
			throw new DraleroApiException.IndicationException();
		}
	}

	public void halt() throws Exception {
		byte[] res = ICCardNative.doCmdSync(0x09, null);
		if (res != null) {
			// Any non-null reply counts as failure, and its first byte becomes the event id for
			// device 0x03.
			throw new DraleroApiException.IndicationException(0x03, res[0]);
		}
	}
	
	public void open() throws Exception {
		if (0 != ICCardNative.devOpen()) {
			throw new DraleroApiException.IndicationException();
		}
	}


	public byte[] cardReset() throws Exception {
		byte[] recv =ICCardNative.resetCard();
		checkResponse(recv);

		byte[] res = null;
		// checkResponse has already thrown unless recv[0] is 0x00, and the copy drops that byte:
		// {0x00,0x3B,0x60} returns {0x3B,0x60}, and {0x00} returns an empty array.
		if (recv != null && recv[0] == 0x00) {
			res = new byte[recv.length - 1];
			System.arraycopy(recv, 1, res, 0, res.length);
		}
		return res;
	}

	public byte[] send(byte[] APDU) throws Exception {
		byte[] recv = ICCardNative.operateCard(APDU);
		checkResponse(recv);
		byte[] res = null;
		if (recv != null && recv[0] == 0x00) {

			res = new byte[recv.length - 1];
			System.arraycopy(recv, 1, res, 0, res.length);
		}
		return res;
	}

	@Override
	public byte status() throws Exception {
		return (byte)ICCardNative.checkCard();
	}

	@Override
	public void setTimeout(int timeout) {

	}

}
