package com.tormerix.services;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.renletro.crash.CrashHandler;
import com.tormerix.base.application.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/** An app whose Application is the POS SDK's BaseApplication starts with assets/config.xml and database.xml. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(application = BaseApplication.class)
public class BaseApplicationTest {

    @Test
    public void baseApplicationOpensTheDatabaseInstallsTheCrashHandlerAndStartsTheSdk() throws Exception {
        PosTerminalRule terminal = new PosTerminalRule(false);   // services first, then the app starts
        Application app = RuntimeEnvironment.getApplication();

        assertSame(app, BaseApplication.getApp());
        assertTrue(app.getDatabasePath("tormerix.db").exists());
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertNotNull(terminal.sdk.getBeeper());   // throws CrashReport while the SDK is not initialised
    }
}
