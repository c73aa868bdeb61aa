/*
 * Exposes raw card commands and device controls from the service that RFCardManager also uses,
 * since both carry the same DeviceName values. Like RFCardManager, it keeps one lazily created
 * instance and receives the IRFCard in onServiceStart. Each method forwards to the service and
 * passes the status to DeviceErrorHandler.throwException, returning data or success only if that
 * call returns normally. A RemoteException is swallowed, and the method then returns its default
 * of null, 0 or false.
 */
package com.dralero.dev.rfcard;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralero.dev.base.AbstractDeviceManager;
import com.dralero.dev.base.BinderRet;
import com.dralero.dev.base.DeviceName;
import com.dralero.dev.error.DeviceBaseException;
import com.dralero.dev.error.DeviceErrorHandler;

@DeviceName(bName = "dralero_device_rfcard",sName = "DeviceRFCardService")
public class RFLegacyManager extends AbstractDeviceManager {
    /**
     * Set in onServiceStart; every method uses it directly, so calls must follow that callback.
     */
    private IRFCard mService;
    
	private static  RFLegacyManager mInstance;
    
	
	private RFLegacyManager(Context context) throws Exception {
		
		super(context);
	}

    /**
     * Same lazy single-instance pattern as RFCardManager: null is returned if construction throws,
     * and the next call tries again.
     */
    public static RFLegacyManager getManager(Context context){
    	
    	if(mInstance==null){
    		try {
				mInstance = new RFLegacyManager(context);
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
    
    
    /**
     * Returns the BinderRet payload only after its status passes throwException; on
     * RemoteException the result stays null, the same value a reply with no data would give.
     */
    public byte[] apdu(byte[] apdu) throws DeviceBaseException{
    	 byte[] result = null;
         try {
             BinderRet binderRet = mService.sendApdu(apdu);
             DeviceErrorHandler.throwException(binderRet.getRet());
             result = binderRet.getData();
         } catch (RemoteException e) {
         }
         return result;
    }

    
    public byte[] getATQA() throws DeviceBaseException{
    	  byte[] result = null;
          try {
              BinderRet binderRet = mService.getATQA();
              DeviceErrorHandler.throwException(binderRet.getRet());
              result = binderRet.getData();
          } catch (RemoteException e) {
          }
          return result;
    }

    /**
     * Narrows the int to a byte after the status check, keeping only the low 8 bits, so 264
     * (0x108) becomes 8; a RemoteException returns 0.
     */
    public byte getType()  throws DeviceBaseException{
    	byte result = 0;
        try {
            int requestResult = mService.getType();
            DeviceErrorHandler.throwException(requestResult);
            result = (byte)requestResult;
        } catch (RemoteException e) {
        }
        return result;
    }

    /**
     * True only when throwException accepts the halt status; a RemoteException yields false.
     */
    public boolean halt()  throws DeviceBaseException{
    	 boolean success = false;
         try {
             DeviceErrorHandler.throwException(mService.halt());
             success = true;
         } catch (RemoteException e) {
         }
         return success;
    }

    public byte[] operaFelica(byte[] data)    throws DeviceBaseException{
    	byte[] result = null;
        try {
            BinderRet binderRet = mService.operaFelica(data);
            DeviceErrorHandler.throwException(binderRet.getRet());
            result = binderRet.getData();
        } catch (RemoteException e) {
        }
        
        return result;
    }

    public byte[] operaM1(byte[] data) throws DeviceBaseException{
    	
    	byte[] result = null;
        try {
            BinderRet binderRet = mService.operaM1(data);
            DeviceErrorHandler.throwException(binderRet.getRet());
            result = binderRet.getData();
        } catch (RemoteException e) {
        }
        return result;
    }

    public boolean pwmBeep(byte[] data) throws DeviceBaseException {
        boolean success = false;
        try {
            DeviceErrorHandler.throwException(mService.pwmBeep(data));
            success = true;
        } catch (RemoteException e) {
        }
        return success;
    }
    
    
    /**
     * Returns the reset reply's data bytes, checked the same way as apdu.
     */
    public byte[] reset() throws DeviceBaseException {
        byte[] result = null;
        try {
            BinderRet binderRet = mService.reset();
            DeviceErrorHandler.throwException(binderRet.getRet());
            result = binderRet.getData();
        } catch (RemoteException e) {
        }
        return result;
    }

    public boolean setLed(byte[] data) throws DeviceBaseException {
    	 boolean success = false;
         try {
             DeviceErrorHandler.throwException(mService.setLed(data));
             success = true;
         } catch (RemoteException e) {
         }
         return success;
    }

    
    /**
     * Unlike getType, this returns the full int, and only after it has passed throwException; a
     * RemoteException leaves 0.
     */
    public int state() throws DeviceBaseException{
    	 int result = 0;
         try {
            result = mService.state();
            DeviceErrorHandler.throwException(result);
         } catch (RemoteException e) {
         }
         return result;
    }
}
