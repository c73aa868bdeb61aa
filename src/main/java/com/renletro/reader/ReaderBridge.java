/*
 * Process-wide singleton holding one upper-case UUID string; getGuid creates it on first use and
 * reuses it until resetGuid clears it or generateGuid replaces it.
 */
package com.renletro.reader;

import java.util.Locale;
import java.util.UUID;

public class ReaderBridge {

    private static ReaderBridge instance;
    private String guid;

    private ReaderBridge(){
    }

    public static ReaderBridge getInstance() {
        if(instance == null)
            instance = new ReaderBridge();
        return instance;
    }

    public String getGuid() {
    	if(guid == null){
    		guid = generateGuid();
    	}
    	// Logs the GUID on every call, not only when it is created.
    	Logger.logDebug("GUID:" + guid);
        return guid;
    }

    public String generateGuid() {
    	// Stores the new value as well as returning it, so later getGuid calls return this one.
    	guid = UUID.randomUUID().toString().toUpperCase(Locale.getDefault());
    	return guid;
    }

	public void resetGuid() {
		guid = null;
	}

}
