/*
 * Base for the socket device wrappers; it turns a raw response whose first byte is not 0x00 into
 * an exception.
 */
package com.dralero.mid.imp.socketimp;

import com.dralero.mid.exception.DraleroApiException;

class AbstractDev {

	private static boolean DEBUG = false;

	public AbstractDev() throws Exception {
	}
	
	public AbstractDev(String version) throws Exception {
	}

	
	public void checkResponse(byte[] recv)throws Exception {
		if (null == recv || recv.length == 0 || recv[0] != 0x00) {
			if (recv != null && recv.length >= 3) {
				byte devId = recv[1];
				byte eventId = recv[2];
				// {0x01,0x03,0x82} throws the timeout; {0x01,0x03,0x10} throws IndicationException
				// for device 3, event 0x10.
				if((eventId&0xff) == 0x82){
					throw new DraleroApiException.SocketReadTimeoutException();
				}
				throw new DraleroApiException.IndicationException(devId, eventId);
			} else {
				throw new DraleroApiException.IndicationException();
			}
		}
	}
	
	
}
