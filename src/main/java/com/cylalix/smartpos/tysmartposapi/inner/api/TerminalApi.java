/*
 * Thin facade over a PosServiceSupport: each method forwards one call with its arguments unchanged
 * and hands back whatever the service returns, so this class adds no state, checks or threading of
 * its own. The calls cover EMV AID and CAPK parameter tables, app install and removal, system
 * files and properties, device controls such as reboot, LEDs, GPS and the clock, and listener
 * registration for card, CCID and security-chip events.
 */
package com.cylalix.smartpos.tysmartposapi.inner.api;

import android.content.Context;

import com.cylalix.smartpos.support.posservice.PosServiceSupport;
import com.cylalix.smartpos.tysmartposapi.ccid.listener.TYCardSearchedListener;
import com.cylalix.smartpos.tysmartposapi.ccid.listener.TYCcidListener;
import com.cylalix.smartpos.tysmartposapi.ccid.listener.TYSecurityChipStartedListener;

import java.util.List;

public class TerminalApi {

    /**
     * Supplied once by the constructor and used by every method; nothing here checks it for null,
     * so a null service throws NullPointerException on the first call.
     */
    private final PosServiceSupport mPosServiceSupport;

    public TerminalApi(PosServiceSupport posServiceSupport) {
        mPosServiceSupport = posServiceSupport;
    }

    /**
     * Add, clear and get methods come in sets for four parameter kinds (AID, CAPK, IC AID, RF
     * AID); the add methods take strings while the get methods return lists of byte arrays.
     */
    public void addAid(String aAid) {
        mPosServiceSupport.addAid(aAid);
    }

    public void addCapk(String aCapk) {
        mPosServiceSupport.addCapk(aCapk);
    }

    public void addIcAid(String aIcAid) {
        mPosServiceSupport.addIcAid(aIcAid);
    }

    public void addRfAid(String aRfAid) {
        mPosServiceSupport.addRfAid(aRfAid);
    }

    public String appUninstall(String aPackageName) {
        return mPosServiceSupport.appUninstall(aPackageName);
    }

    public void clearAIDParam() {
        mPosServiceSupport.clearAIDParam();
    }

    public void clearCAPKParam() {
        mPosServiceSupport.clearCAPKParam();
    }

    public void clearIcAIDParam() {
        mPosServiceSupport.clearIcAIDParam();
    }

    public void clearRfAIDParam() {
        mPosServiceSupport.clearRfAIDParam();
    }

    public boolean deleteSystemFile(String aFilePath) {
        return mPosServiceSupport.deleteSystemFile(aFilePath);
    }

    /**
     * The array is passed through as is, so which values are accepted is up to the service.
     */
    public void disableStatusBar(int[] aWhichs) {
        mPosServiceSupport.disableStatusBar(aWhichs);
    }

    public List<byte[]> getAids() {
        return mPosServiceSupport.getAids();
    }

    public List<byte[]> getCapks() {
        return mPosServiceSupport.getCapks();
    }

    public List<byte[]> getIcAids() {
        return mPosServiceSupport.getIcAids();
    }

    /**
     * One of only two methods whose service call has a different name: it reads the service's
     * version name.
     */
    public String getPosServiceVersion() {
        return mPosServiceSupport.getVersionName();
    }

    public String getProperties(String aAction, String aDefaultValue) {
        return mPosServiceSupport.getProperties(aAction, aDefaultValue);
    }

    public List<byte[]> getRfAids() {
        return mPosServiceSupport.getRfAids();
    }

    public String installApp(String aApkFilePath) {
        return mPosServiceSupport.installApp(aApkFilePath);
    }

    public boolean isFileExist(String aFilePath) {
        return mPosServiceSupport.isFileExist(aFilePath);
    }

    public String loadSystemFile(String aFilePath) {
        return mPosServiceSupport.loadSystemFile(aFilePath);
    }

    /**
     * Forwards to querySystemFiles, plural, and returns the array the service produced.
     */
    public String[] querySystemFile(String aFilePath) {
        return mPosServiceSupport.querySystemFiles(aFilePath);
    }

    public void reboot() {
        mPosServiceSupport.reboot();
    }

    public void recovery() {
        mPosServiceSupport.recovery();
    }

    /**
     * Shorthand for the three-argument overload with aAppend set to false.
     */
    public boolean saveSystemFile(String aFilePath, String aFileContent) {
        return mPosServiceSupport.saveSystemFile(aFilePath, aFileContent, false);
    }

    public boolean saveSystemFile(String aFilePath, String aFileContent, boolean aAppend) {
        return mPosServiceSupport.saveSystemFile(aFilePath, aFileContent, aAppend);
    }

    /**
     * The caller's Context is passed along with the APN fields; this class keeps no Context of its
     * own.
     */
    public boolean setAPN(Context aContext, String aSimName, String aApn, String aUserName, String aPassword) {
        return mPosServiceSupport.setAPN(aContext, aSimName, aApn, aUserName, aPassword);
    }

    public void setCardSearchedListener(final TYCardSearchedListener aCardSearchedListener) {
        mPosServiceSupport.setCardSearchedListener(aCardSearchedListener);
    }

    public void setCcidListener(TYCcidListener aCcidListener) {
        mPosServiceSupport.setCcidListener(aCcidListener);
    }

    public void setLed(int aLight, boolean aIsOn) {
        mPosServiceSupport.setLed(aLight, aIsOn);
    }

    /**
     * The listener parameter is typed as a DeviceApi from this package, not as a listener
     * interface.
     */
    public void setPosServiceListener(DeviceApi aPosServiceListener) {
        mPosServiceSupport.setPosServiceListener(aPosServiceListener);
    }

    public boolean setProperties(String aKey, String aValue) {
        return mPosServiceSupport.setProperties(aKey, aValue);
    }

    public void setSecurityChipStartedListener(final TYSecurityChipStartedListener aSecurityChipStartedListener) {
        mPosServiceSupport.setSecurityChipStartedListener(aSecurityChipStartedListener);
    }

    /**
     * The date string is neither parsed nor checked here; its format is whatever the service
     * accepts.
     */
    public boolean setSystemClock(String aDate) {
        return mPosServiceSupport.setSystemClock(aDate);
    }

    public boolean switchAppEnable(String aPackageName, boolean isEnable) {
        return mPosServiceSupport.switchAppEnable(aPackageName, isEnable);
    }

    public boolean switchGPS(boolean aEnable) {
        return mPosServiceSupport.switchGPS(aEnable);
    }

}
