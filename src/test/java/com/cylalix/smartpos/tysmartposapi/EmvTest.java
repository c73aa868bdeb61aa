package com.cylalix.smartpos.tysmartposapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cylalix.smartpos.service.SimCard;
import com.cylalix.smartpos.tysmartposapi.inner.model.Balance;
import com.cylalix.smartpos.tysmartposapi.inner.model.EMVTermConfig;
import com.cylalix.smartpos.tysmartposapi.inner.model.EMVTransData;
import com.cylalix.smartpos.tysmartposapi.inner.model.PINResult;
import com.cylalix.smartpos.tysmartposapi.modules.emv.EMVTransListener;
import com.cylalix.smartpos.tysmartposapi.modules.emv.TransResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmvTest extends SmartPosTestBase {

    static class Listener implements EMVTransListener {
        final List<String> calls = new ArrayList<>();
        int result;
        TransResult transResult;

        @Override
        public int onWaitAppSelect(List<String> appNames, boolean isFirstSelect) {
            calls.add("select " + appNames);
            return 0;
        }

        @Override
        public int onConfirmCardNo(String cardNo) {
            calls.add("card " + cardNo);
            return 0;
        }

        @Override
        public void onEmvTerGetInputDisp(byte[] dispData) {
        }

        @Override
        public void onTransResult(int result, TransResult transResult) {
            this.result = result;
            this.transResult = transResult;
        }

        @Override
        public PINResult onCardHolderPwd(boolean isOfflinePin, int leftTimes) {
            calls.add("pin offline=" + isOfflinePin);
            PINResult pin = new PINResult();
            pin.setResultCode(0);
            pin.setPindata(hex("0123456789ABCDEF"));
            return pin;
        }

        @Override
        public int onInputAmount() {
            return 100;
        }

        @Override
        public int onCertVerfiy(String certType, String certNo) {
            return 0;
        }
    }

    @Test
    public void transactionGoesOnlineAndTheIssuerApprovalMakesATc() throws Exception {
        waitForAids();
        assertEquals(4, api.getAID().size());
        assertEquals(1, api.getCAPK().size());
        assertEquals("12345678", api.getTermConfig().getTermId());

        SimCard card = CardReaderTest.emvCard();
        pos.insert(card);
        assertEquals(16, api.startSearchCard(false, true, false, 5));
        EMVTransData data = new EMVTransData();
        data.setAmount(100);
        data.setTransDate("20261210");
        data.setTransTime("120000");
        data.setTraceNo("000123");
        data.setFlow(1);
        data.setForceOnline(true);
        Listener listener = new Listener();
        api.emvProcess(data, listener);

        assertEquals("[card 6222021234567890, pin offline=false]", listener.calls.toString());
        assertEquals(48, listener.result);
        assertEquals(1, listener.transResult.getResultCode());
        assertEquals("99080123456789abcdef", hex(api.getTlv(0x99)));
        assertEquals("9f2608" + hex(card.lastCryptogram()), hex(api.getTlv(0x9F26)));
        assertEquals("9f02060000000001009a03261210", hex(api.getTlvList(new int[]{0x9F02, 0x9A})));

        assertEquals(32, api.tradeResponse("05", "9108" + hex(card.arpc("05".getBytes()))));
    }

    @Test
    public void additionalCapabilitiesSetAsHexReachTheKernel() throws Exception {
        waitForAids();
        EMVTermConfig config = api.getTermConfig();
        assertEquals("6000F0A001", config.getExtCapability());
        config.setExtCapability("E000F0A001");
        assertTrue(api.setTermConfig(config));
        pos.insert(CardReaderTest.emvCard());
        assertEquals(16, api.startSearchCard(false, true, false, 5));
        EMVTransData data = new EMVTransData();
        data.setAmount(100);
        data.setForceOnline(true);
        api.emvProcess(data, new Listener());
        assertEquals("9f4005e000f0a001", hex(api.getTlv(0x9F40)));
    }

    @Test
    public void issuerApprovalWithAValidArpcEndsApproved() throws Exception {
        waitForAids();
        SimCard card = CardReaderTest.emvCard();
        pos.insert(card);
        assertEquals(16, api.startSearchCard(false, true, false, 5));
        EMVTransData data = new EMVTransData();
        data.setAmount(2500);
        data.setForceOnline(true);
        api.emvProcess(data, new Listener());
        assertEquals(16, api.tradeResponse("00", "9108" + hex(card.arpc("00".getBytes()))));
        assertEquals("9f270140", hex(api.getTlv(0x9F27)));
        assertEquals(1, card.atc());
    }

    @Test
    public void ecBalanceOfTheCard() throws Exception {
        waitForAids();
        pos.insert(CardReaderTest.emvCard());
        assertEquals(16, api.startSearchCard(false, true, false, 5));
        EMVTransData data = new EMVTransData();
        data.setAmount(100);
        data.setForceOnline(true);
        api.emvProcess(data, new Listener());
        Balance b = api.queryECBalance(0);
        assertEquals("0156", b.getFirstCurrencyCode());
        assertEquals(12345, b.getFirstCurrencyBalance());
        assertEquals("0000", b.getSecondCurrencyCode()); // a card of one currency (no DF71, DF79)
        assertEquals(0, b.getSecondCurrencyBalance());
    }
}
