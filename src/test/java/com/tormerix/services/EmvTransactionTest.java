package com.tormerix.services;

import static com.tormerix.services.PosServicesTest.await;
import static com.tormerix.services.PosServicesTest.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pos.sdk.emvcore.PosEmvAppList;
import com.pos.service.MagStripeCard;
import com.pos.service.TerminalCardService;
import com.pos.service.TerminalEmvCoreService;
import com.renletro.callback.PbocCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class EmvTransactionTest {

    /** A UnionPay debit card: one application, online PIN, ARQC on the first GENERATE AC. */
    static class DebitCard implements TerminalCardService.Card {
        int atc = 0x0010;

        public byte[] transmit(byte[] c) {
            String h = hex(c);
            if (h.startsWith("00A4040008A000000333010101"))
                return hex("6F188408A000000333010101A50C500A50424F43204445424954" + "9000");
            if (h.startsWith("00A40400")) return hex("6A82");
            if (h.startsWith("80A8")) return hex("80067C0008010100" + "9000");
            if (h.equals("00B2010C00"))
                return hex("704A" + "57136222021234567890123D25122011234567890F" + "5A0A6222021234567890123F"
                        + "5F24032512315F3401018C0B9F02069F1A029505" + "9F3704" + "8D028A02" + "8E0C000000000000000042031F00" + "9000");
            if (h.startsWith("80AE")) {
                int cid = (c[2] & 0xC0) == 0x40 ? 0x40 : (c[2] & 0xC0) == 0x80 ? 0x80 : 0x00;
                atc++;
                byte[] ac;
                try {
                    ac = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(c), 8);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                return hex("8014" + String.format("%02X%04X", cid, atc) + hex(ac) + "07010103A00000" + "9000");
            }
            return hex("6D00");
        }
    }

    static class Events implements PbocCallback {
        final List<String> seen = new CopyOnWriteArrayList<>();
        final java.util.Map<String, Intent> data = new java.util.concurrent.ConcurrentHashMap<>();

        void add(String e, Intent i) { if (i != null) data.put(e, i); seen.add(e); }
        public void onError(Intent d) { add("error " + d.getIntExtra("code", 0), d); }
        public void onComplete(int type, Intent d) { add("found " + type, d); }
        public void onCardState() { add("start", null); }
        public void onSupportedApps(List apps) { add("apps", null); }
        public void onPinState(String t, String n) { add("cert", null); }
        public void onSimpleFlowSuccess(Intent d) { add("cardinfo", d); }
        public void onQuickPassState(boolean online, int n) { add("pin " + online, null); }
        public void onIcCardInfo(Intent d) { add("online", d); }
        public void onFirstGenerateAc(int result, Intent d) { add("result " + result, d); }
        public void onNotify() { add("amount", null); }
        public void onQueryCaPublicKey(Intent d) { add("balance", d); }
        public void onUpdateCaPublicKey(Intent d) { add("records", d); }
    }

    @Test
    public void contactOnlineTransactionAndMagstripe() throws Exception {
        PosTerminalRule t = new PosTerminalRule();
        EmvCardInterface pboc = t.sdk.getPboc();
        t.card.insert(TerminalCardService.ICC, new DebitCard());
        final Events ev = new Events();
        pboc.startTransfer(258, new Intent().putExtra("amount", 1234).putExtra("timeout", 5), ev);
        await(() -> ev.seen.contains("cardinfo"));
        assertTrue(ev.seen.contains("found 259"));
        assertEquals("6222021234567890123", ev.data.get("cardinfo").getStringExtra("PAN"));
        pboc.confirmCardInfo();
        await(() -> ev.seen.contains("pin true"));
        pboc.comfirmPinpad(hex("1122334455667788"));
        await(() -> ev.seen.contains("online"));
        String field55 = ev.data.get("online").getStringExtra("icData");
        for (String tlv : new String[]{"9F270180", "9F3602001", "9F0206000000001234", "9F3403420002", "8408A000000333010101"})
            assertTrue(field55, field55.contains(tlv));
        assertTrue(field55, field55.startsWith("9F2608"));
        assertEquals("6222021234567890123F", ev.data.get("online").getStringExtra("PAN"));
        pboc.inputOnlineProcessResult(new Intent().putExtra("respCode", "00").putExtra("authCode", "313233343536"));
        await(() -> ev.seen.contains("result 513"));
        assertEquals("40", hex(pboc.getEmvTlvData(0x9F27)));

        t.card.remove(TerminalCardService.ICC);
        t.card.insert(TerminalCardService.MAG, new MagStripeCard(null, "6222021234567890123=25122011234567890", null));
        final Events mag = new Events();
        pboc.startTransfer(258, new Intent().putExtra("amount", 500), mag);
        await(() -> mag.seen.contains("found 258"));
        assertEquals("6222021234567890123", mag.data.get("found 258").getStringExtra("pan"));
        assertTrue(Arrays.equals(new boolean[]{false, true, false}, mag.data.get("found 258").getBooleanArrayExtra("hasTrack")));
    }

    @Test
    public void ecLoadReachesKernelWithItsLoadType() throws Exception {
        PosTerminalRule t = new PosTerminalRule();
        EmvCardInterface pboc = t.sdk.getPboc();
        t.card.insert(TerminalCardService.ICC, new DebitCard());
        for (String load : new String[]{"ifEMV_LOAD_SPEC", "ifEMV_LOAD_UNSPEC"}) {
            final Events ev = new Events();
            pboc.startTransfer(258, new Intent().putExtra("amount", 1000).putExtra(load, true), ev);
            await(() -> ev.seen.contains("cardinfo"));
            assertEquals(load, load.endsWith("_SPEC") ? -109 : -108, t.emv.EmvGetTermInfo().bTransType);
            pboc.stopTransfer();
        }
    }

    @Test
    public void contactAidParamsCarryTheFullCvmLimit() throws Exception {
        PosTerminalRule t = new PosTerminalRule();
        t.card.insert(TerminalCardService.ICC, new DebitCard());
        final Events ev = new Events();
        t.sdk.getPboc().startTransfer(258, new Intent().putExtra("amount", 1000), ev);
        await(() -> ev.seen.contains("cardinfo"));
        java.lang.reflect.Field f = TerminalEmvCoreService.class.getDeclaredField("termApps");
        f.setAccessible(true);
        List<?> apps = (List<?>) f.get(t.emv);
        assertEquals(4, apps.size());
        for (Object a : apps) assertEquals(100000, ((PosEmvAppList) a).TermDoCvmMoneyLimit); // DF21 000000100000
        t.sdk.getPboc().stopTransfer();
    }

    @Test
    public void longMerchantNameIsCutToTheKernelBuffer() throws Exception {
        PosTerminalRule t = new PosTerminalRule();
        EmvCardInterface pboc = t.sdk.getPboc();
        String name = "北京市朝阳区望京街道第一百货商店收银台银联商务有限公司分公司"; // 30 characters, 60 GB2312 bytes
        pboc.setMerchantName(name);
        t.card.insert(TerminalCardService.ICC, new DebitCard());
        final Events ev = new Events();
        pboc.startTransfer(258, new Intent().putExtra("amount", 1000), ev);
        await(() -> ev.seen.contains("cardinfo"));
        assertTrue(Arrays.equals(Arrays.copyOf(name.getBytes("GB2312"), 40), t.emv.EmvGetTermPara().MerchName));
        pboc.stopTransfer();
    }

    /** A UnionPay QuickPass card: it asks for online authorisation (ARQC) in its answer to GPO. */
    static final TerminalCardService.Card QUICKPASS = c -> {
        String h = hex(c);
        if (h.startsWith("00A4040008A000000333010101"))
            return hex("6F278408A000000333010101A51B500A50424F432044454249549F380C9F66049F02069F37045F2A02" + "9000");
        if (h.startsWith("00A40400")) return hex("6A82");
        if (h.startsWith("80A8")) return hex("774182027C009404080101009F360200039F260811223344556677889F2701809F100707010103A0000057136222021234567890123D25122011234567890F5F340101" + "9000");
        if (h.equals("00B2010C00")) return hex("70165A0A6222021234567890123F5F24032512315F340101" + "9000");
        return hex("6D00");
    };

    @Test
    public void contactlessQuickPass() throws Exception {
        PosTerminalRule t = new PosTerminalRule();
        t.card.insert(TerminalCardService.PICC, QUICKPASS);
        final Events ev = new Events();
        t.sdk.getPboc().startTransfer(258, new Intent().putExtra("amount", 100), ev);
        await(() -> ev.seen.contains("result 64257"));
        assertTrue(ev.seen.contains("found 260"));
        Intent online = ev.data.get("result 64257");
        assertEquals("6222021234567890123", online.getStringExtra("PAN"));
        assertTrue(online.getStringExtra("icData"), online.getStringExtra("icData").startsWith("9F26081122334455667788"));
        assertTrue(online.getStringExtra("icData"), online.getStringExtra("icData").contains("9F270180"));
        assertTrue(online.getStringExtra("icData"), online.getStringExtra("icData").contains("9F0206000000000100"));
    }
}
