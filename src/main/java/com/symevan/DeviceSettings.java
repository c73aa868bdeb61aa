/*
 * Loads the device parameters from the private "symevan" shared preferences when constructed. Any
 * key not yet stored falls back to the first entry of the matching DeviceDefaults list, or 600 for
 * the filter and false for the flags. Callers change the package-private fields and then call
 * save(), which writes every field back; nothing is stored before that call.
 */
package com.symevan;

import android.content.Context;
import android.content.SharedPreferences;

public final class DeviceSettings {
	SharedPreferences preferences = null;
	String label = null;
	int powerFrequency = 0;
	int powerChannel = 0;

	short defaultCommandSignal = 0;

	short otherCommandSignal = 0;

	int sampleRate = 0;

	short filterSignal = 600;

	boolean readable = false;

	boolean writable = false;

	public DeviceSettings(Context context) {

		preferences = context.getSharedPreferences("symevan", Context.MODE_PRIVATE);

	     powerFrequency = preferences.getInt("powerfrequency", DeviceDefaults.getInstance().getPowerFrequencies()[0]);
		 powerChannel = preferences.getInt("powerchannel", DeviceDefaults.getInstance().getPowerChannels()[0]);

		 // default and other command signal form the first pair of defaults
		 short[] signals = DeviceDefaults.getInstance().getCommandSignals()[0];
		 // Signals are stored as ints and narrowed to short here, so a stored value outside the
		 // short range wraps; for example, 40000 becomes -25536.
		 defaultCommandSignal = (short) preferences.getInt("defaultcommandsignal", signals[0]);
		 otherCommandSignal = (short) preferences.getInt("othercommandsignal", signals[1]);

		 sampleRate = preferences.getInt("samplerate", DeviceDefaults.getInstance().getSampleRates()[0]);
		 filterSignal = (short) preferences.getInt("filtersignal", 600);

		readable = preferences.getBoolean("readable", false);
		writable = preferences.getBoolean("writable", false);

	}

	public final void save() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("powerfrequency", powerFrequency);
		editor.putInt("powerchannel", powerChannel);

		editor.putInt("defaultcommandsignal", defaultCommandSignal);
		editor.putInt("othercommandsignal", otherCommandSignal);

		editor.putInt("samplerate", sampleRate);
		editor.putInt("filtersignal", filterSignal);

		editor.putBoolean("readable", readable);
		editor.putBoolean("writable", writable);

		// commit writes synchronously, so the caller waits until all eight values are stored
		// together.
		editor.commit();
	}
}
