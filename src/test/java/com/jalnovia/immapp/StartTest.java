package com.jalnovia.immapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Starts the app as Android would and prints what started: `mvn test -Dtest=StartTest`. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static CordovaWebView appView(CordovaActivity activity) throws Exception {
        Field f = CordovaActivity.class.getDeclaredField("appView");
        f.setAccessible(true);
        return (CordovaWebView) f.get(activity);
    }

    @Test
    public void appAndMainActivityStartWithThePlugins() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertNotNull(App.getContext());
        List<String> services = new ArrayList<>();
        for (PluginEntry entry : appView(activity).getPluginManager().getPluginEntries()) {
            services.add(entry.service);
        }
        System.out.println("started: " + App.getContext().getClass().getName() + ", " + activity.getClass().getName()
                + "; plug-ins: " + services);
        for (String service : new String[]{"kgpdf", "nativefun", "Wechat"}) {
            assertTrue(service, services.contains(service));
            assertNotNull(appView(activity).getPluginManager().getPlugin(service));
        }
        assertEquals("file:///android_asset/www/index.html", appView(activity).getUrl());
    }
}
