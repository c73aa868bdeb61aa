// Stand-in for the terminal's location service app com.mdm.location (action com.mdm.location.service):
// between the broadcasts "bd.start.location" and "bd.stop.location" it reports each fix of its receiver
// with the broadcast "bd.request.location" (latitude, lontitude, time, radius, msg).
package com.mdm.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LocationService extends BroadcastReceiver {
    private final Context context;
    private boolean started;
    private String latitude;
    private String longitude;
    private float radius;

    public LocationService(Context context) {
        this.context = context;
        IntentFilter f = new IntentFilter("bd.start.location");
        f.addAction("bd.stop.location");
        context.registerReceiver(this, f);
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        started = "bd.start.location".equals(intent.getAction());
        if (started && latitude != null) report();
    }

    /** The receiver got a fix (degrees, accuracy in metres). */
    public void fix(double lat, double lon, float accuracy) {
        latitude = String.valueOf(lat);
        longitude = String.valueOf(lon);
        radius = accuracy;
        if (started) report();
    }

    private void report() {
        context.sendBroadcast(new Intent("bd.request.location")
                .putExtra("latitude", latitude)
                .putExtra("lontitude", longitude)
                .putExtra("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .putExtra("radius", String.valueOf(radius))
                .putExtra("msg", "gps"));
    }
}
