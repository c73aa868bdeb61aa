// Stand-in for the terminal ROM's magnetic-stripe service, binder "dralero_device_magcard" (DeviceMagCardService).
package com.dralero.rom;

import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.error.DeviceErrorHandler;
import com.dralero.dev.magcard.IMagCard;
import com.dralero.dev.magcard.IOnSwipedListener;
import com.dralero.dev.magcard.MagCardCmd;
import com.dralero.dev.magcard.MagCardTrackData;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A test swipes a card ({@link #swipeCard}); an armed swipe() listener gets it, else it waits for swipeSync.
 * Track data is packed as the reader does: per track one length byte and the characters (track 1 only in
 * MODE_NONE_ENCRYPT_ALL). Encrypted modes need the PIN pad's track key, which this reader does not hold: ret -6.
 */
public class MagCardService extends IMagCard.Stub {
	private final LinkedBlockingQueue<String[]> swipes = new LinkedBlockingQueue<String[]>();
	private IOnSwipedListener armed;
	private MagCardCmd armedCmd;
	public volatile boolean promptTone = true;

	public void swipeCard(String track1, String track2, String track3) throws RemoteException {
		String[] tracks = { track1, track2, track3 };
		IOnSwipedListener l;
		MagCardCmd cmd;
		synchronized (this) {
			l = armed;
			cmd = armedCmd;
			armed = null;
			if (l == null) {
				swipes.add(tracks);
				return;
			}
		}
		BinderRet ret = read(cmd, tracks);
		if (ret.getRet() < 0) {
			l.onSwipeFailed(ret.getRet(), "unsupported mode");
		} else {
			l.onSwipeSuccess((MagCardTrackData) ret.getObj());
		}
	}

	@Override
	public synchronized void swipe(MagCardCmd cmd, IOnSwipedListener listener) {
		armed = listener;
		armedCmd = cmd;
	}

	@Override
	public BinderRet swipeSync(MagCardCmd cmd) {
		try {
			String[] tracks = swipes.poll(5, TimeUnit.SECONDS);
			return tracks == null ? new BinderRet(DeviceErrorHandler.ERROR_TIMEOUT) : read(cmd, tracks);
		} catch (InterruptedException e) {
			return new BinderRet(-1);
		}
	}

	private BinderRet read(MagCardCmd cmd, String[] tracks) {
		int mode = cmd == null ? MagCardCmd.MODE_NONE_ENCRYPT_SECOND_AND_THIRD : cmd.getMode();
		if (mode != MagCardCmd.MODE_NONE_ENCRYPT_SECOND_AND_THIRD && mode != MagCardCmd.MODE_NONE_ENCRYPT_ALL) {
			return new BinderRet(DeviceErrorHandler.ERROR_ARGS);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = mode == MagCardCmd.MODE_NONE_ENCRYPT_ALL ? 0 : 1; i < 3; i++) {
			byte[] t = tracks[i] == null ? new byte[0] : tracks[i].getBytes(StandardCharsets.US_ASCII);
			out.write(t.length);
			out.write(t, 0, t.length);
		}
		boolean hasFirst = mode == MagCardCmd.MODE_NONE_ENCRYPT_ALL && tracks[0] != null;
		return new BinderRet(0, new MagCardTrackData(mode, hasFirst, out.toByteArray()));
	}

	@Override
	public boolean cancel() throws RemoteException {
		IOnSwipedListener l;
		synchronized (this) {
			l = armed;
			armed = null;
		}
		if (l != null) {
			l.onSwipeCanceled();
		}
		return true;
	}

	@Override
	public boolean setPromptTone(boolean flag) {
		promptTone = flag;
		return true;
	}

	@Override
	public int getSwipeCardSpeed() {
		return -1;
	}
}
