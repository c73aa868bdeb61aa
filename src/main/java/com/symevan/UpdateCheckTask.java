/*
 * Shows the update dialog on whichever thread runs it, and logs the message of any exception
 * instead of letting it escape. UpdateCheckThread posts it through a Handler. The thread argument
 * is not kept.
 */
package com.symevan;

import android.content.Context;
import android.util.Log;

import com.symevan.utils.VersionUtils;

final class UpdateCheckTask implements Runnable {

    private final Context context;

    UpdateCheckTask(UpdateCheckThread thread, Context context) {
        this.context = context;
    }

    public final void run() {
        try {
            VersionUtils.showUpdateDialog(context);
        } catch (Exception e) {
            Log.e("VersionUtils", "On checkForUpdates " + e.getLocalizedMessage());
        }
    }
}
