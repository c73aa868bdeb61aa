/*
 * Loads the istylepdfengine and iapppdf native libraries once per process, in that order; free is
 * a native method from those libraries.
 */
package com.almetix.iapppdf;

import com.almetix.iapppdf.emdev.common.log.LogContext;
import com.almetix.iapppdf.emdev.common.log.LogManager;

public class EBookDroidLibraryLoader {

    private static final LogContext log = LogManager.root().lctx("LibraryLoader");                
    
    private static boolean loaded = false;
    
    public static void load(){
        if (!loaded) {
            try {                
            	System.loadLibrary("istylepdfengine");
                System.loadLibrary("iapppdf");
                // Set only after both loads succeed, so a failed load is retried on the next call.
                // Each failure is logged and rethrown unchecked.
                loaded = true;
            } catch (Throwable th) {
                log.e("Native library cannot be loaded: ", th);
                throw new RuntimeException(th);
            }            
        }
    }

    public native static void free();
}
