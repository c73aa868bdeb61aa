/*
 * Cordova plugin that answers the getPhoneInfo action with a device string. The string is built
 * once as a millisecond timestamp, a bar and the model name, then kept in private
 * SharedPreferences and reused.
 */
package com.jalnovia.cordova.plugin.nativefun;

import android.content.SharedPreferences;
import android.os.Build;

import com.jalnovia.immapp.App;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class NativePlugin extends CordovaPlugin  {

    @Override
    public boolean execute(String action, CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
        // Any other action returns false, which Cordova reports to the caller as an unknown
        // action.
        boolean flag=false;
        if(Constant.ACTION_METHOD_GET_PHONE_INFO.equals(action)){
            callbackContext.success(getDeviceInfo());
            flag=true;
        }
        return flag;
    }


    /**
     * Preferences are read first, and only a missing entry causes a new value to be built and
     * saved, so later calls return the same string; for example, millis 1000 on model X stores and
     * returns "1000|X".
     */
    public String getDeviceInfo(){
        String phoneInfo = getDeviceInfoFromSP();
        if(phoneInfo == null){
            phoneInfo = getUUid() +"|" +Build.MODEL;
            saveDeviceInfoToSP(phoneInfo);
        }
        return phoneInfo;
    }

    public String getUUid(){

        return String.valueOf(System.currentTimeMillis());

    }

    public String getDeviceInfoFromSP(){

        SharedPreferences mSpf = App.getContext().getSharedPreferences(Constant.PREFERENCES_KEY_APP, App.getContext().MODE_PRIVATE);
        return mSpf.getString(Constant.PREFERENCES_KEY_PHONE, null);
    }

    public void saveDeviceInfoToSP(String info){
        SharedPreferences mSpf = App.getContext().getSharedPreferences(Constant.PREFERENCES_KEY_APP, App.getContext().MODE_PRIVATE);
        SharedPreferences.Editor editor = mSpf.edit();
        editor.putString(Constant.PREFERENCES_KEY_PHONE, info);
        // commit writes synchronously, so the value is already stored before execute sends the
        // result.
        editor.commit();

    }


}
