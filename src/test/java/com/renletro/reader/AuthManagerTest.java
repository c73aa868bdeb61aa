package com.renletro.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import standin.idreader.LicenceServer;

@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {
    @Test
    public void deadLicenceHostFallsBackToItsIpAndNoServerIsANetworkError() throws Exception {
        LicenceServer licence = new LicenceServer();
        ServerSocket closed = new ServerSocket(0);
        String deadHost = "127.0.0.1:" + closed.getLocalPort();
        closed.close();
        try {
            AuthManager.hosts.clear();
            AuthManager.hosts.put(deadHost, licence.getHost());
            assertEquals(1, AuthManager.INSTANCE.checkAuth(TestCards.config(1)));
            assertTrue(licence.lastRequest.contains("app-key-1"));

            AuthManager.hosts.clear();
            assertEquals(-10008, AuthManager.INSTANCE.requestAuth(TestCards.config(1)));
        } finally {
            licence.close();
        }
    }
}
