package sunrise.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.os.Message;

import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.reader.BluetoothReadTest;
import com.renletro.reader.TestCards;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.UUID;

import standin.idreader.IdReaderDevice;
import standin.posreaders.SimCard;
import standin.posreaders.Slots;
import sunrise.SimJob;
import sunrise.api.CommonUtil;
import sunrise.api.FrontReaderRule;
import sunrise.api.ReaderType;

@RunWith(RobolectricTestRunner.class)
public class SRBluetoothCardReaderTest {
    @Rule
    public FrontReaderRule sdk = new FrontReaderRule();

    @Test
    public void readerThatDecodesOnBoardGivesTheCardByHandlerSyncAndJson() throws Exception {
        sdk.settings(ReaderType.BLUETOOTH);
        BluetoothReadTest.attachClassicReader("SRBT-2507-60001", new IdReaderDevice(TestCards.zhangSan()));
        SRBluetoothCardReader reader = new SRBluetoothCardReader(sdk.handler, RuntimeEnvironment.getApplication());

        assertTrue(reader.registerBlueCard(BluetoothReadTest.MAC));
        assertEquals("SR-ID V2.0", reader.getHardwareVersion());
        assertEquals("SR0123456", reader.getSN());
        assertEquals(0.5, reader.getPowerValue(), 0.01);

        IdentityCardZ card = reader.readCardSync();
        assertEquals(0, card.resCode);
        assertEquals("张三", card.name);
        assertEquals("男", card.gender);
        assertEquals("汉族", card.ethnicity);
        assertEquals("11010119900101123X", card.cardNo);
        assertEquals("北京市公安局东城分局", card.authority);
        assertEquals(38556, card.avatar.length);
        assertEquals("1122334455667788", card.dn);

        reader.readCard();
        List<Message> got = sdk.got(0);
        assertEquals("张三", ((IdentityCardZ) got.get(got.size() - 1).obj).name);

        reader.readIDCardByJson();
        got = sdk.got(0);
        JSONObject json = new JSONObject((String) got.get(got.size() - 1).obj);
        assertEquals(0, json.getInt("result"));
        assertEquals("11010119900101123X", json.getString("idNum"));
    }

    @Test
    public void plainReadAfterAJsonReadGivesTheCardAgain() throws Exception {
        sdk.settings(ReaderType.BLUETOOTH);
        BluetoothReadTest.attachClassicReader("SRBT-2507-60001", new IdReaderDevice(TestCards.zhangSan()));
        SRBluetoothCardReader reader = new SRBluetoothCardReader(sdk.handler, RuntimeEnvironment.getApplication());
        assertTrue(reader.registerBlueCard(BluetoothReadTest.MAC));

        reader.readIDCardByJson();
        reader.readCard();
        List<Message> got = sdk.got(0);
        assertEquals("张三", ((IdentityCardZ) got.get(got.size() - 1).obj).name);
    }

    @Test
    public void readerWithoutOnBoardDecodingStopsAtTheLicenceCheck() throws Exception {
        sdk.settings(ReaderType.BLUETOOTH);
        IdReaderDevice device = BluetoothReadTest.attachClassicReader("SR0123456", new IdReaderDevice(TestCards.zhangSan()));
        SRBluetoothCardReader reader = new SRBluetoothCardReader(sdk.handler, RuntimeEnvironment.getApplication());
        reader.setTheServer("127.0.0.1", sdk.decoder.getPort());
        assertTrue(reader.registerBlueCard(BluetoothReadTest.MAC));

        assertEquals(1, reader.readCardSync().resCode);
        assertEquals("认证失败(1)", sdk.got(1).get(0).obj);
        assertTrue(device.commands.contains(0x90));
        assertEquals(0, sdk.decoder.connections.get());
    }

    @Test
    public void blankWhiteCardInTheReadersSlotIsWrittenAndRead() throws Exception {
        sdk.settings(ReaderType.BLUETOOTH);
        BluetoothReadTest.attachClassicReader("SR0123456", new IdReaderDevice(null));
        SRBluetoothCardReader reader = new SRBluetoothCardReader(sdk.handler, RuntimeEnvironment.getApplication());
        assertTrue(reader.registerBlueCard(BluetoothReadTest.MAC));
        Slots.clear();
        Slots.contact = new SimCard(SimJob.ICCID, "0123456789ABCDEF0011", "99887766554433221100");

        assertEquals(SimJob.ICCID, reader.readICCID());
        String script = "!A0A40000023F00,S,,9FXX!A0A40000027F10,S,,9FXX!A0A40000026F42,S,,9FXX!A0DC010428"
                + "FFFFFFFFFFFFFFFFFFFFFFFFFDFFFFFFFFFFFFFFFFFFFFFFFF0891683108100005F0FFFFFFFFFFFF,S,,9000";
        assertEquals("-2", reader.writeScaleCard(script, "89860012345678901299", SimJob.IMSI, "13912345678"));
        assertEquals("0", reader.writeScaleCard(script, SimJob.ICCID, SimJob.IMSI, "13912345678"));
        assertEquals("13912345678", reader.queryPhoneNumber());
        assertEquals("0123456789ABCDEF0011", reader.readMobileICCardSN());
        assertEquals("99887766554433221100", reader.read2F99());
        // ICCID as stored in 2FE2, the IMSI of 7F20/6F07, FF to 24 bytes
        assertEquals("98680021436587092143" + "084906102143658709" + "FFFFFFFFFF", reader.readMobileCardAllInfo());
    }

    @Test
    public void syncReadWithTheWrongReaderTypeAnswersItsCode() throws Exception {
        sdk.settings(ReaderType.OTG);
        SRBluetoothCardReader reader = new SRBluetoothCardReader(sdk.handler, RuntimeEnvironment.getApplication());
        assertEquals(-100, reader.readCardSync().resCode);
    }

    @Test
    public void wrongReaderTypeAndMissingReaderAnswerErrorCodes() throws Exception {
        sdk.settings(ReaderType.OTG);
        SRBluetoothCardReader reader = new SRBluetoothCardReader(sdk.handler, RuntimeEnvironment.getApplication());
        reader.readCard();
        assertEquals(1, sdk.got(-100).size());

        sdk.messages.clear();
        CommonUtil.clear();
        java.lang.reflect.Field f = CommonUtil.class.getDeclaredField("commonUtil");
        f.setAccessible(true);
        f.set(null, null);
        sdk.settings(ReaderType.BLUETOOTH);
        BluetoothReadTest.attachClassicReader("SR0123456", new IdReaderDevice(TestCards.zhangSan()));
        BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BluetoothReadTest.MAC)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
                .close(); // the reader is off: its socket cannot connect
        assertFalse(reader.registerBlueCard(BluetoothReadTest.MAC));
        reader.readCard();
        assertEquals("寻证异常（-10104）", sdk.got(-10104).get(0).obj);
    }
}
