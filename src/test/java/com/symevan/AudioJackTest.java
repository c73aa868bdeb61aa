package com.symevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.symevan.emv.Apdu_Resp;
import com.symevan.emv.Apdu_Send;
import com.symevan.emv.EMVConstants;
import com.symevan.emv.EMVHandler;
import com.symevan.reader.AudioJackReader;
import com.symevan.utils.AudioUtils;
import com.symevan.utils.StringUtils;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.audiojack.JackLine;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JackLine.class)
public class AudioJackTest {
	private SwipeHandler handler;

	private SwipeHandler plugged(int micRate) {
		Context ctx = RuntimeEnvironment.getApplication();
		ctx.getSharedPreferences("symevan", Context.MODE_PRIVATE).edit().putInt("samplerate", micRate).commit();
		handler = new SwipeHandler(ctx);
		JackLine.plug(new AudioJackReader(handler.getSettings().defaultCommandSignal,
				handler.getSettings().otherCommandSignal, micRate));
		return handler;
	}

	@After
	public void unplug() {
		if (handler != null)
			handler.stop();
		JackLine.reader = null;
	}

	@Test
	public void commandPulsesCarryTheSumChecksum() throws Exception {
		SwipeHandler h = plugged(8000);
		DeviceSettings s = h.getSettings();
		AudioCommandSender sender = new AudioCommandSender(h, 0, 0, 100, s.defaultCommandSignal, s.otherCommandSignal, false);
		sender.start2();
		sender.sendHexCommand(CommandCodes.cmd09070300050084000008);
		for (int i = 0; i < 100 && JackLine.reader.commands().isEmpty(); i++)
			Thread.sleep(50);
		sender.stop();
		assertEquals("09 07 03 00 05 00 84 00 00 08", JackLine.reader.commands().get(0));
	}

	private void versionAndSwipe(int micRate) {
		SwipeHandler h = plugged(micRate);
		JackLine.reader.answer(CommandCodes.cmd0101, "iMagPay v2.10".getBytes());
		h.start();
		String frame = h.sendCommand(CommandCodes.cmd0101);
		assertEquals("69 4d 61 67 50 61 79 20 76 32 2e 31 30 00 00 00 00 00 00 00 00", frame);
		assertTrue(h.getReaderVersion().startsWith("iMagPay v2.10"));

		JackLine.reader.swipe(new byte[]{(byte) 0xb4, 0x12, 0x34, 0x56, 0x78, (byte) 0x90, 0x3d});
		assertEquals("b4 12 34 56 78 90 3d 00 00 00 00 00 00 00 00", h.nextFrame());
	}

	@Test
	public void lowRateRepliesAreParsed() {
		versionAndSwipe(8000);
	}

	@Test
	public void highRateRepliesAreParsed() {
		versionAndSwipe(16000);
	}

	@Test
	public void calibrationIsKeptInPreferences() {
		Context ctx = RuntimeEnvironment.getApplication();
		DeviceSettings s = new DeviceSettings(ctx);
		assertEquals(10000, s.powerFrequency);
		assertEquals(AudioUtils.CHANNEL_RIGHT, s.powerChannel);
		assertEquals(-32768, s.defaultCommandSignal);
		assertEquals(32767, s.otherCommandSignal);
		assertEquals(8000, s.sampleRate);
		s.sampleRate = 22050;
		s.defaultCommandSignal = 32767;
		s.otherCommandSignal = -32768;
		s.save();
		DeviceSettings t = new DeviceSettings(ctx);
		assertEquals(22050, t.sampleRate);
		assertEquals(32767, t.defaultCommandSignal);
		assertEquals(-32768, t.otherCommandSignal);
		assertEquals(22050, ctx.getSharedPreferences("symevan", Context.MODE_PRIVATE).getInt("samplerate", 0));
	}

	@Test
	public void savedSampleRateAbove32767IsKept() {
		Context ctx = RuntimeEnvironment.getApplication();
		ctx.getSharedPreferences("symevan", Context.MODE_PRIVATE).edit().putInt("samplerate", 44100).commit();
		assertEquals(44100, new DeviceSettings(ctx).sampleRate);
	}

	@Test
	public void apduGoesOutAndItsResponseComesBack() throws Exception {
		SwipeHandler h = plugged(8000);
		// GET CHALLENGE: the pump appends Le 00; the card answers length, 8 bytes, 90 00
		JackLine.reader.answer("09 07 03 00 05 00 84 00 00 00", StringUtils.convertHexToBytes("08 11 22 33 44 55 66 77 88 90 00"));
		h.start();
		EMVHandler emv = new EMVHandler(h);
		emv.startProcess();
		Apdu_Resp r = emv.exchange(new Apdu_Send(new byte[]{0x00, (byte) 0x84, 0x00, 0x00}, null));
		emv.finishProcess();
		assertEquals(8, r.getLenOut());
		assertArrayEquals(StringUtils.convertHexToBytes("1122334455667788"), Arrays.copyOf(r.getDataOut(), 8));
		assertEquals((byte) 0x90, r.getSWA());
		assertEquals(0x00, r.getSWB());
	}

	@Test
	public void unansweredApduEndsWithTimeout() throws Exception {
		SwipeHandler h = plugged(8000);
		h.setTimeout(300);
		h.start();
		EMVHandler emv = new EMVHandler(h);
		emv.startProcess();
		assertNull(emv.exchange(new Apdu_Send(new byte[]{0x00, (byte) 0xB2, 0x01, 0x0C}, null)));
		assertEquals(EMVConstants.EMV_TIME_OUT, emv.status);
		assertEquals(2, JackLine.reader.commands().size());
	}
}
