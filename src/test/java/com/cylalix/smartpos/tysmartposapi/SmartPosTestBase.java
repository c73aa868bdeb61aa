package com.cylalix.smartpos.tysmartposapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.cylalix.smartpos.emv.inter.EmvInterface;
import com.cylalix.smartpos.emv.trade.EmvProcessImpl;
import com.cylalix.smartpos.service.IPosService;
import com.cylalix.smartpos.service.PosServiceStandIn;
import com.cylalix.smartpos.support.posservice.PosServiceSupport;
import com.cylalix.smartpos.tysmartposapi.base.BasePos;
import com.cylalix.smartpos.tysmartposapi.impl.*;
import com.cylalix.smartpos.tysmartposapi.inner.api.DeviceApi;
import com.cylalix.smartpos.tysmartposapi.inner.helper.*;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Starts the SDK against a fresh POS service stand-in (the SDK keeps singletons, they are cleared first). */
public abstract class SmartPosTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected Application app;
    protected PosServiceStandIn pos;
    protected ITYSmartPosApi api;

    private static final List<Class<?>> SINGLETONS = Arrays.asList(BasePos.class, ITYSmartPosApi.class,
            BeeperDeviceImpl.class, CardReaderDeviceImpl.class, EMVDeviceImpl.class, LedDeviceImpl.class,
            PinPadDeviceImpl.class, PosTerminalImpl.class, PrinterDeviceImpl.class, ScannerDeviceImpl.class,
            UpgradeDeviceImpl.class, BeeperHelper.class, CardReaderHelper.class, EmvHelper.class, LedHelper.class,
            PinPadHelper.class, PosTerminalHelper.class, PrinterHelper.class, ScannerHelper.class,
            UpgradeHelper.class, EmvProcessImpl.class, EmvInterface.class, DeviceApi.class);

    protected String model() {
        return "P30";
    }

    @Before
    public void startSdk() throws Exception {
        for (Class<?> c : SINGLETONS) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, f.getType() == boolean.class ? false : f.getType() == int.class ? 0 : null);
                }
            }
        }
        app = RuntimeEnvironment.getApplication();
        pos = new PosServiceStandIn(tmp.getRoot(), model(), "SN0001", "PN-P30-01", "KSN0001");
        ShadowServiceManager.addBinderService(PosServiceSupport.SERVICE_NAME, IPosService.class, pos);
        api = ITYSmartPosApi.get(app);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    protected static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xFF));
        return sb.toString();
    }

    /** 3DES (double-length key) ECB */
    protected static byte[] des3(byte[] key, byte[] data, boolean encrypt) throws Exception {
        byte[] k = Arrays.copyOf(key, 24);
        System.arraycopy(key, 0, k, 16, 8);
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
        c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
        return c.doFinal(data);
    }

    protected static String kcv(byte[] key) throws Exception {
        return hex(Arrays.copyOf(des3(key, new byte[8], true), 4));
    }

    protected static final byte[] MASTER = hex("00112233445566778899AABBCCDDEEFF");
    protected static final byte[] TDK = hex("0123456789ABCDEFFEDCBA9876543210");
    protected static final byte[] PIK = hex("A1B2C3D4E5F60718293A4B5C6D7E8F90");
    protected static final byte[] MAK = hex("5F4E3D2C1B0A99887766554433221100");

    /** waits for the SDK's first start to store the AIDs of assets/aid.properties, then the CAPKs */
    protected void waitForAids() throws InterruptedException {
        for (int i = 0; i < 2000 && (api.getAID().size() < 4 || api.getCAPK().isEmpty()); i++) Thread.sleep(10);
    }

    /** loads the master key (under the default transport key FF..FF) and the working keys */
    protected void loadKeys() throws Exception {
        byte[] transport = hex("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
        if (api.updateMainKey(hex(des3(transport, MASTER, true)), kcv(MASTER)) != 0) throw new AssertionError("master key");
        int[] types = {1, 2, 0};
        byte[][] keys = {TDK, PIK, MAK};
        for (int i = 0; i < 3; i++) {
            if (api.updateWorkKey(types[i], hex(des3(MASTER, keys[i], true)), kcv(keys[i])) != 0) throw new AssertionError("work key " + i);
        }
    }
}
