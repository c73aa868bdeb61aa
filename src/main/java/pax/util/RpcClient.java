/*
 * Keeps one process-wide connection to the native RPC service through OsPaxApi, opened when
 * getInstance first builds the singleton. Device wrapper objects report through setDeviceEnabled,
 * which sets one flag per device kind and recounts allDevicesOff. finalize closes the connection
 * and clears the singleton only when every flag is off, so the next getInstance opens a fresh
 * connection.
 */
package pax.util;

import android.util.Log;

import com.pax.api.PiccManager;
import com.pax.api.c;
import com.pax.api.e;
import com.pax.api.g;
import com.pax.api.i;
import com.pax.api.k;
import com.pax.api.m;
import com.pax.api.o;
import com.pax.api.p;
import com.pax.api.r;

public class RpcClient{
	/**
	 * Set only after the constructor succeeds; if openRpc throws, it stays null and the next
	 * getInstance call tries again.
	 */
	private static RpcClient instance = null;
	private boolean rpcOpen = false;
	public final Object lock = new Object();
	private static boolean allDevicesOff = false;

	/**
	 * One flag per DeviceType, indexed by ordinal; keyboard, modem and scanner have no branch in
	 * setDeviceEnabled, so their slots stay false.
	 */
	private static boolean[] deviceEnabled = new boolean[DeviceType.values().length];

	enum DeviceType{
		baseSystem,
		computing,
		fileOperate,
		icc,
		keyboard,
		magic,
		modem,
		ped,
		picc,
		port,
		scanner,
		printer;
	}

	private RpcClient() throws p{
		openRpc();
	}

	public synchronized static RpcClient getInstance() throws p {
		if (instance == null) {
			instance = new RpcClient();
		}
		return instance;
	}

	private void closeRpc() {
		if (rpcOpen) {
			System.out.println("RpcClient close rpc");
			rpcOpen = false;
			OsPaxApi.close_rpc();
		}
	}


	/**
	 * An object of any other type changes no flag but still triggers the recount below.
	 */
	public static void setDeviceEnabled(Object obj, boolean enabled){
		if(obj instanceof c){
			deviceEnabled[DeviceType.baseSystem.ordinal()] = enabled;
		}else if(obj instanceof e){
			deviceEnabled[DeviceType.computing.ordinal()] = enabled;
		}else if(obj instanceof g){
			deviceEnabled[DeviceType.fileOperate.ordinal()] = enabled;
		}else if(obj instanceof i){
			deviceEnabled[DeviceType.icc.ordinal()] = enabled;
		}else if(obj instanceof k){
			deviceEnabled[DeviceType.magic.ordinal()] = enabled;
		}else if(obj instanceof m){
			deviceEnabled[DeviceType.ped.ordinal()] = enabled;
		}else if(obj instanceof PiccManager){
			deviceEnabled[DeviceType.picc.ordinal()] = enabled;
		}else if(obj instanceof o){
			deviceEnabled[DeviceType.port.ordinal()] = enabled;
		} else if(obj instanceof r){
			deviceEnabled[DeviceType.printer.ordinal()] = enabled;
		}

		// Ends true only when all flags are false, because the first true flag sets it false and
		// stops the scan.
		for(boolean b : deviceEnabled){
			if(b){
				allDevicesOff = false;
				break;
			}
			allDevicesOff = true;
		}
	}

	/**
	 * Returns true or throws p; an unlisted result code is reported as ERROR_DATA_CONNECT, the
	 * same as the connect failure.
	 */
	private boolean openRpc() throws p{
		System.out.println("RpcClient open rpc");
		int result = OsPaxApi.open_rpc();
		
		if(result == 0) {// success
			System.out.println("RpcClient open rpc success!");
			rpcOpen = true;
		} else if(result == -2147479552) {// error already initialized
			rpcOpen = false;
			Log.e("RpcClient", "open rpc failure:ERROR_DATA_INITED," + result);
			throw new p("ERROR_DATA_INITED");
		} else if(result == -2147418112) {// error connect
			rpcOpen = false;
			Log.e("RpcClient", "open rpc failure:ERROR_DATA_CONNECT," + result);
			throw new p("ERROR_DATA_CONNECT");
		} else {
			rpcOpen = false;
			Log.e("RpcClient", "open rpc failure:other," + result);
			throw new p("ERROR_DATA_CONNECT");
		}

		return rpcOpen;
    }

	@Override
	public void finalize() throws Throwable {
		if(allDevicesOff && rpcOpen){
			closeRpc();
			instance = null;
			System.out.println("RpcClient finalize()");
			super.finalize();
		}
	}
};
