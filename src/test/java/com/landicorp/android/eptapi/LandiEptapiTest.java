package com.landicorp.android.eptapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.landicorp.android.eptapi.card.InsertDriver;
import com.landicorp.android.eptapi.dock.DockPort;
import com.landicorp.android.eptapi.dock.WifiDocker;
import com.landicorp.android.eptapi.emv.kernel.EMVEventHandler;
import com.landicorp.android.eptapi.emv.kernel.EMVKernel;
import com.landicorp.android.eptapi.emv.process.data.CAPKey;
import com.landicorp.android.eptapi.emv.process.data.CVMData;
import com.landicorp.android.eptapi.emv.process.data.CandidateAIDInfo;
import com.landicorp.android.eptapi.emv.process.data.FinalSelectData;
import com.landicorp.android.eptapi.emv.process.data.RecordData;
import com.landicorp.android.eptapi.emv.process.data.TransactionData;
import com.landicorp.android.eptapi.emv.process.data.VerifyOfflinePinResult;
import com.landicorp.android.eptapi.service.IMasterService;
import com.landicorp.android.eptapi.service.MasterController;
import com.landicorp.android.eptapi.service.TerminalMasterService;
import com.landicorp.android.eptapi.utils.BytesBuffer;
import com.landicorp.android.eptapi.utils.BytesUtil;
import com.landicorp.android.eptapi.utils.IntegerBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LandiEptapiTest {

    @Test
    public void emvKernelAndDockGoThroughMasterService() {
        TerminalMasterService terminal = new TerminalMasterService();
        ShadowServiceManager.addBinderService(MasterController.SERVICE, IMasterService.class, terminal);
        String app = "com.jalnovia.immapp";

        EMVKernel kernel = EMVKernel.getInstance(app);
        assertEquals(0, kernel.initEMV());
        assertEquals(0, kernel.setTLV(0, "9F02", "000000001234"));
        BytesBuffer value = new BytesBuffer();
        assertEquals(0, kernel.getTLV("9F02", value));
        assertEquals("000000001234", BytesUtil.bytes2HexString(value.getData()));
        assertEquals(1, kernel.getTLV("9F03", value));
        assertEquals(0, kernel.manageAID(1, 0, "A000000333010101", 1));
        assertTrue(terminal.aids.contains("A000000333010101"));
        final int[] waitCard = {-1};
        assertEquals(0, kernel.startEMV(null, new InsertDriver("USERCARD"), new EMVEventHandler() {
            public void onWaitCard(int state) { waitCard[0] = state; }
            public void onAppSelection(boolean more, List<CandidateAIDInfo> c, byte[] k) { }
            public void onFinalSelect(FinalSelectData d) { }
            public void onReadRecord(RecordData d) { }
            public void onCardHolderVerify(CVMData d) { }
            public void onOnlineProcess(TransactionData d) { }
            public void onEndProcess(int result, TransactionData d) { }
            public void onSendOut(int code, byte[] info) { }
            public void onObtain(int tag, byte[] data) { }
            public VerifyOfflinePinResult onVerifyOfflinePin(int n, byte[] r, CAPKey k) { return null; }
        }));
        ShadowLooper.idleMainLooper();
        assertEquals(0, waitCard[0]);

        WifiDocker docker = WifiDocker.getInstance(app);
        IntegerBuffer status = new IntegerBuffer();
        assertEquals(0, docker.getDockStatus(status));
        assertEquals(162, status.getData());
        DockPort port = docker.getDockPort("BASECOM0");
        assertEquals(161, port.open(DockPort.BPS_115200, DockPort.PAR_NONE, DockPort.DBS_8));
        final int[] paired = {-1};
        docker.pair(new WifiDocker.OnPairResultListener() {
            public void onError(int code) { paired[0] = code; }
            public void onPaired() { paired[0] = 0; }
        });
        ShadowLooper.idleMainLooper();
        assertEquals(0, paired[0]);
        assertEquals(0, port.open(DockPort.BPS_115200, DockPort.PAR_NONE, DockPort.DBS_8));
        assertEquals(0, port.write(new byte[]{0x02, 0x31, 0x03}, 100));
        assertArrayEquals(new byte[]{0x02, 0x31, 0x03}, terminal.written("BASECOM0"));
        assertTrue(port.isBufferEmpty());
        terminal.deviceSends("BASECOM0", new byte[]{0x06, 0x15});
        BytesBuffer in = new BytesBuffer();
        assertEquals(0, port.read(1, in, 100));
        assertArrayEquals(new byte[]{0x06}, in.getData());
        assertEquals(0, port.close());
    }
}
