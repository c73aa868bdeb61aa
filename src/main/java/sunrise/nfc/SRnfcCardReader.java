package sunrise.nfc;

import android.app.Activity;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcB;
import android.os.Handler;

import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.icardreader.tools.IdCardReaderCallback;
import com.renletro.icardreader.tools.NfcIdCardReader;
import com.renletro.nfc.NormalNfcReadaer;
import com.renletro.nfc.Reader;
import com.renletro.reader.AuthManager;
import com.renletro.reader.DeviceInfo;
import com.renletro.reader.IDecodeIDServerListener;
import com.renletro.reader.Logger;
import com.renletro.reader.ReaderConfig;
import com.renletro.reader.ReaderManager;
import com.renletro.reader.ServerInfo;

import java.util.List;
import java.util.Map;

import sunrise.api.CommonUtil;
import sunrise.api.ReaderType;

/**
 * Reads an ID card held to the phone's NFC (type B): the tag found in reader mode is opened and read by the
 * ID-card library (libidReader) through NfcB, and NfcIdCardReader relays its packets to the decode server.
 * Results go to the Handler: what=0 the IdentityCardZ (or its JSON), 10001 progress, other what an error code.
 */
public class SRnfcCardReader implements InfcCardReader, IdCardReaderCallback {
    private static final String TAG = "SRnfcCardReader";
    private static final int READER_FLAGS = NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK;
    private static Thread initThread = null;
    private static final Object INIT_THREAD_LOCK = new Object();
    private static boolean isReadingID = false;

    private final Handler mHandler;
    private final Context mContext;
    private final ReaderConfig mManagerInfo;
    private final Map<Integer, String> errorMap = DeviceInfo.buildErrorMessages();
    private final Reader nfcReader = new Reader();
    private final NfcIdCardReader nfcIDCardReader;
    private NormalNfcReadaer tagReader;
    private IdentityCardZ info;
    private int mErrorCode;
    private int progressTemp = -1;

    public SRnfcCardReader(Handler handler, Context context) {
        mHandler = handler;
        mContext = context;
        ReaderConfig config = ReaderManager.getInstance(context).getConfig();
        mManagerInfo = config != null ? config : new ReaderConfig();
        mManagerInfo.setContext(context);
        nfcIDCardReader = new NfcIdCardReader(this);
        initReader();
    }

    private void initReader() {
        if (CommonUtil.getInstance().getReaderType() == ReaderType.NFC) {
            mManagerInfo.setUid(DeviceInfo.INSTANCE.getDeviceSerial(mContext));
            if (initThread == null) {
                // 后台线程每23小时重新认证一次
                initThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (initThread != null && !initThread.isInterrupted()) {
                            if (!isReadingID) {
                                mManagerInfo.setOpenMode(1);
                                mManagerInfo.setExtra("");
                                AuthManager.INSTANCE.forceAuth = true;
                                int authRes = AuthManager.INSTANCE.authenticate(mManagerInfo);
                                if (authRes != 0) {
                                    Logger.logError(TAG, "authRes err: " + authRes);
                                }
                            }
                            synchronized (INIT_THREAD_LOCK) {
                                try {
                                    INIT_THREAD_LOCK.wait(CommonUtil.INIT_THREAD_WAIT_TIME);
                                } catch (InterruptedException e) {
                                    return;
                                }
                            }
                        }
                    }
                });
                initThread.start();
            }
        }
    }

    public static void stopInitThread() {
        if (initThread != null) {
            initThread.interrupt();
            synchronized (INIT_THREAD_LOCK) {
                INIT_THREAD_LOCK.notify();
            }
            initThread = null;
        }
    }

    @Override
    public void DisableSystemNFCMessage() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(mContext);
        if (adapter != null && mContext instanceof Activity) {
            adapter.disableReaderMode((Activity) mContext);
        }
    }

    @Override
    public boolean EnableSystemNFCMessage(NfcAdapter.ReaderCallback readerCallback) {
        return EnableSystemNFCMessage(readerCallback, READER_FLAGS);
    }

    @Override
    public boolean EnableSystemNFCMessage(NfcAdapter.ReaderCallback readerCallback, int flag) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(mContext);
        if (adapter == null || !adapter.isEnabled() || !(mContext instanceof Activity)) {
            return false;
        }
        adapter.enableReaderMode((Activity) mContext, readerCallback, flag, null);
        return true;
    }

    @Override
    public String getServerAddress() {
        List<ServerInfo> tags = mManagerInfo.getTags();
        return tags.isEmpty() ? "" : tags.get(0).getAddress();
    }

    @Override
    public int getServerPort() {
        List<ServerInfo> tags = mManagerInfo.getTags();
        return tags.isEmpty() ? 0 : tags.get(0).getPort();
    }

    /** Keeps the tag if it is an NFC type B card (an ID card); the next read uses it. */
    @Override
    public boolean isNFC(Tag tag) {
        NfcB nfcB = tag == null ? null : NfcB.get(tag);
        if (nfcB == null) {
            return false;
        }
        try {
            if (!nfcB.isConnected()) nfcB.connect();
        } catch (Exception e) {
            Logger.logError(TAG, "connect tag err", e);
            return false;
        }
        tagReader = new NormalNfcReadaer(nfcB);
        return true;
    }

    @Override
    public void readIDCard() {
        if (CommonUtil.getInstance().getReaderType() != ReaderType.NFC) {
            handlerError(-100);
            return;
        }
        if (tagReader == null) {
            handlerError(-10201);
            return;
        }
        isReadingID = true;
        progressTemp = -1;
        info = null;
        mErrorCode = 0;
        CommonUtil.getInstance().setFileLog(false);
        nfcIDCardReader.readIdCard();
    }

    @Override
    public IdentityCardZ readCardSync() {
        synchronized (nfcIDCardReader.syncLock) {
            readIDCard();
            if (mErrorCode == 0) {
                try {
                    nfcIDCardReader.syncLock.wait(30 * 1000);
                } catch (InterruptedException e) {
                    Logger.logError(TAG, "readCardSync interrupted");
                }
            }
        }
        if (info != null && info.avatar != null) {
            return info;
        }
        IdentityCardZ res = info != null ? info : new IdentityCardZ();
        res.resCode = mErrorCode != 0 ? mErrorCode : -99;
        return res;
    }

    public void readIDCardByJson() {
        CommonUtil.getInstance().setReturnJSON(true);
        readIDCard();
    }

    public String getMsgIDInfo() {
        return nfcIDCardReader.getDecodedText();
    }

    public void setDecodeServerListener(IDecodeIDServerListener listener) {
        nfcIDCardReader.setServerListener(listener);
    }

    @Override
    public void setTheServer(String serverAddress, int serverPort, String userId, int isLocal) {
        mManagerInfo.clearTags();
        mManagerInfo.addTag(new ServerInfo().setAddress(serverAddress).setPort(serverPort));
        mManagerInfo.setUser(userId);
    }

    @Override
    public Context getmContext() {
        return mContext;
    }

    @Override
    public ReaderConfig getManagerInfo() {
        return mManagerInfo;
    }

    @Override
    public byte[] openId() {
        try {
            return nfcReader.openId(tagReader);
        } catch (Throwable e) {
            Logger.logError(TAG, "openId err", e);
            return null;
        }
    }

    @Override
    public byte[] authId(byte[] bytes) {
        try {
            return nfcReader.authId(tagReader, bytes);
        } catch (Throwable e) {
            Logger.logError(TAG, "authId err", e);
            return null;
        }
    }

    @Override
    public byte[] readInfo(byte[] bytes) {
        try {
            return nfcReader.readInfo(tagReader, bytes);
        } catch (Throwable e) {
            Logger.logError(TAG, "readInfo err", e);
            return null;
        }
    }

    @Override
    public void handlerMessage(int what, Object message) {
        if (what == 10001) {
            int progress = (Integer) message;
            if (progress <= progressTemp) {
                return;
            }
            progressTemp = progress;
        }
        if (mHandler != null) {
            mHandler.obtainMessage(what, what, what, message).sendToTarget();
        }
    }

    @Override
    public void handlerError(int code) {
        isReadingID = false;
        mErrorCode = code;
        if (mHandler != null) {
            mHandler.obtainMessage(code, code, code, errorMap.get(code)).sendToTarget();
        }
        CommonUtil.getInstance().setReturnJSON(false);
    }

    @Override
    public void readIDSuccess(IdentityCardZ idCard) {
        isReadingID = false;
        info = idCard;
        if (mHandler != null) {
            if (CommonUtil.getInstance().isReturnJSON()) {
                mHandler.obtainMessage(0, 0, 0, getMsgIDInfo()).sendToTarget();
            } else {
                mHandler.obtainMessage(0, 0, 0, idCard).sendToTarget();
            }
        }
        CommonUtil.getInstance().setReturnJSON(false);
    }
}
