/*
 * Drives a Bluetooth LE card reader through BleClient. connect blocks until a connect callback
 * fires, then subscribes to notifications on a reply characteristic. exchange writes a packet to a
 * write characteristic and blocks until the notification handler has reassembled a full reply
 * frame, then parses that frame into a Packet. Caller threads and BLE callbacks meet through three
 * monitors (connectLock, writeLock, closeLock) and the shared fields connection, connectResult,
 * responseBuffer and its counters, and each wait has a timeout. Calls must run connect first, then
 * exchange, then disconnect, and every state change is pushed to the StateListener.
 */
package com.renletro.btservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.renletro.ble.BleClient;
import com.renletro.bytes.ByteUtils;
import com.renletro.callback.ConnectCallback;
import com.renletro.callback.NotifyCallback;
import com.renletro.callback.WriteCallback;
import com.renletro.commands.PacketFactory;
import com.renletro.device.PeripheralDevice;
import com.renletro.encoding.HexUtils;
import com.renletro.error.BleFailure;
import com.renletro.protocol.Packet;
import com.renletro.reader.Logger;
import com.renletro.reader.StateListener;
import com.renletro.scan.ScanConfig;

/**
 * 蓝牙读写器服务实现
 */
public class BtReaderService implements ReaderLink {

    private static final String TAG = "btReaderService";
    /**
     * 连接对象
     */
    private PeripheralDevice connection;
    /**
     * 连接超时
     */
    private long connectTimeout = 6000l;
    /**
     * 连接返回值
     */
    private int connectResult;
    /**
     * Reassembly buffer for the current reply frame; it is allocated at the frame's full size when
     * the first chunk arrives and is handed to sendCommand once complete.
     */
    private byte[] responseBuffer;
    /**
     * Bytes of the current frame still outstanding; only an exact 0 marks the frame complete, and
     * sendCommand accepts the buffer only then.
     */
    private int expectedLength;
    /**
     * Bytes copied so far; 0 tells the notification handler that the next chunk starts a new frame
     * and carries the length.
     */
    private int receivedLength;

    /**
     * Last value given to setState; 0 is the closed state that disconnect checks.
     */
    private int state = 0;

    private StateListener listener;
    /**
     * Milliseconds sendCommand waits for a full reply before returning null.
     */
    private long writeTimeout = 10000l;
    /**
     * Monitor that sendCommand waits on; it is woken by the notification handler when a frame
     * completes and by onDisConnected.
     */
    private Object writeLock;
    /**
     * Monitor that disconnect waits on for up to 750 ms, until onDisConnected signals that the
     * link is down.
     */
    private Object closeLock;
    /**
     * Milliseconds waitNotifyResult waits for the notification subscription to be confirmed.
     */
    private long notifyTimeout = 1000L;

    /**
     * Initialises the shared BleClient with the Application reached from an Activity, a Service or
     * the context itself, trying each cast in turn; a context of any other type makes the last
     * cast throw out of the constructor.
     */
    public BtReaderService(Context context, StateListener listener) {

        this.listener = listener;

        try {
            Activity activity = (Activity) context;
            BleClient.getInstance().init(activity.getApplication());
        } catch (Exception e1) {
            try {
                Service service = (Service) context;
                BleClient.getInstance().init(service.getApplication());
            } catch (Exception e2) {
                BleClient.getInstance().init((Application) context);
            }

        }

        Logger.logInfo(TAG, "isSupportBle:" + BleClient.getInstance().isSupportBle());

        ScanConfig config = new ScanConfig.Builder()
                .setAutoConnect(false)
                .build();

        BleClient.getInstance().setScanConfig(config);

        // The client gets 5000 ms connect and operation timeouts, both shorter than this class's
        // own waits of 6000 ms for connect and 10000 ms for a reply.
        BleClient.getInstance().enableLog(true).setConnectTimeout(5000l).setOperateTimeout(5 * 1000);

    }

    /**
     * Notifies the listener synchronously on the calling thread, which can be a BLE callback
     * thread.
     */
    private void setState(int state) {
        Logger.logInfo(TAG, "READER_STATE:" + state);
        this.state = state;
        if (listener != null) listener.stateChanged(this.state);
    }

    /**
     * Writes one command and blocks until a complete frame is assembled, the link drops or
     * writeTimeout passes. It returns the frame only in the first case; otherwise it returns null,
     * and any exception also yields null.
     */
    private byte[] sendCommand(byte[] bytes) {
        byte[] response = null;
        try {
            // 数据交换中
            setState(7);
            // A fresh monitor for each call; the notification handler and onDisConnected notify
            // whichever object this field holds at that moment.
            writeLock = new Object();

            synchronized (writeLock) {
                // Clearing the counters before the write makes the first notification of the reply
                // parse its own length header.
                responseBuffer = null;
                expectedLength = 0;
                receivedLength = 0;

                Logger.logDebug(TAG, "send_cmd_to_reader:" + HexUtils.toHexString(bytes, 0, 0, bytes.length));
                Logger.logInfo(TAG, "send_cmd_to_reader");

                // Write success or failure is only logged; the wait below ends on the reply, a
                // disconnect or the timeout, not on the write result.
                BleClient.getInstance().write(connection, "49535343-fe7d-4ae5-8fa9-9fafd205e455", "49535343-8841-43f4-a8d4-ecbe34729bb3", bytes, true, new WriteCallback() {

                    @Override
                    public void onWriteSuccess(int status, int value, byte[] cmd) {
                        Logger.logDebug(TAG, "onWriteSuccess:" + status + "," + value + "," + HexUtils.toHexString(cmd, 0, 0, cmd.length));
                    }

                    @Override
                    public void onWriteFailure(BleFailure failure) {
                        Logger.logDebug(TAG, "onWriteFailure:" + failure.getCode());
                    }
                });
                // 等待通知回调收齐应答数据或连接断开
                writeLock.wait(writeTimeout);

                // A disconnect also wakes the wait, so the buffer is accepted only when no bytes
                // remain outstanding.
                if (this.responseBuffer != null && this.expectedLength == 0) {

                    response = this.responseBuffer;
                }

            }
        } catch (Exception e) {
            Logger.logError("send cmd to reader err");
        }
        return response;
    }


    /**
     * Subscribes to the reply characteristic and blocks up to notifyTimeout for confirmation. It
     * returns 0 on success while a connection is held, -13 on failure and -17 if no callback
     * arrives in time. The same callback stays registered and reassembles every later reply frame.
     */
    private int waitNotifyResult() {
        // An array so the anonymous callback can write the result; it starts at -17, the timeout
        // value.
        final int[] retval = new int[]{-17};
        //锁定等待
        final Object lock = new Object();

        NotifyCallback notiflistener = new NotifyCallback() {
            @Override
            public void onNotifyFailure(BleFailure failure) {
                Logger.logInfo(TAG, "onNotifyFailure:" + failure.getCode());
                synchronized (lock) {
                    retval[0] = -13;
                    lock.notify();
                }
            }

            @Override
            public void onNotifySuccess() {
                Logger.logInfo(TAG, "onNotifySuccess");
                synchronized (lock) {
                    // A success reported after onDisConnected has cleared the connection leaves
                    // the result at -17.
                    if (connection != null) retval[0] = 0;
                    lock.notify();
                }
            }

            @Override
            public void onCharacteristicChanged(byte[] bytes) {
                Logger.logInfo(TAG, "recive");
                try {
                    // Empty chunks are ignored and do not advance the counters.
                    if (bytes ==null || bytes.length ==0){
                        Logger.logError(TAG,"recive null");
                        return;
                    }
                    Logger.logDebug(TAG, "onCharacteristicChanged:" + HexUtils.toHexString(bytes, 0, 0, bytes.length));
                    // Example: a first chunk whose bytes 2 and 3 are 0x10 and 0x00 gives 16 + 5 =
                    // 21 expected bytes; chunks of 20 and then 1 byte bring receivedLength to 21
                    // and expectedLength to 0, which wakes sendCommand.
                    if (receivedLength == 0) {
                        // 首包第3、4字节为小端长度，另加5字节包头和校验
                        expectedLength =  0xff & bytes[2];
                        expectedLength = (expectedLength + ((0xff & bytes[3]) << 8)) + 5;
                        responseBuffer = new byte[expectedLength];
                        // A first chunk shorter than 4 bytes, or longer than the frame it
                        // declares, throws here; the exception is only logged.
                        System.arraycopy(bytes, 0, responseBuffer, 0, bytes.length);
                    } else {
                        System.arraycopy(bytes, 0, responseBuffer, receivedLength, bytes.length);
                    }

                    receivedLength += bytes.length;
                    expectedLength -= bytes.length;

                    if (expectedLength == 0) {
                        // Notifies writeLock, the monitor sendCommand waits on, not the
                        // subscription lock.
                        synchronized (writeLock) {
                            if (connection != null) retval[0] = 0;
                            writeLock.notify();
                        }

                    }
                } catch (Exception e) {
                    Logger.logDebug(TAG, "onCharacteristicChanged err", e);
                }
            }
        };

        // Subscribes under the same service UUID used for writes, with a separate reply
        // characteristic.
        BleClient.getInstance().enableNotify(connection, "49535343-fe7d-4ae5-8fa9-9fafd205e455", "49535343-1e4d-4bd9-ba61-23c647249616", notiflistener);

        synchronized (lock) {
            try {
                // An interruption is only printed, so the method still returns whatever retval
                // holds.
                lock.wait(notifyTimeout);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return retval[0];
    }

    /**
     * Monitor that connect waits on; it is renewed on each call and notified by onConnectSuccess
     * or onConnectFail.
     */
    private Object connectLock;

    /**
     * {@inheritDoc}
     */
    @Override
    public int getState() {
        return state;
    }

    @Override
    public int connect(final String address) {

        // -7 is returned if neither connect callback fires within connectTimeout.
        connectResult = -7;
        try {

            connectLock = new Object();

            setState(2);

            // The address is upper-cased before it reaches the client; a null address throws here
            // and ends in the -2 path.
            BleClient.getInstance().connect(address.toUpperCase(), callback);
            synchronized (connectLock) {
                connectLock.wait(connectTimeout);
            }


            // Notification setup runs only after a successful connect, and its code (0, -13 or
            // -17) becomes the return value.
            if (connectResult == 0) {
                connectResult = waitNotifyResult();
            }

        } catch (Exception e) {
            Logger.logDebug(TAG, "connect err", e);
            // Any exception gives -2, and the state is reset to closed.
            connectResult = -2;
            //出现异常时将状态置为关闭
            setState(0);
        }

        return connectResult;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Packet exchange(Packet packet) {

        // Splits the reply frame into head (bytes 0 and 1), length (bytes 2 and 3), cmd (byte 4),
        // sub-command (byte 5), body and a trailing checksum, and fills these into the given
        // packet; it returns null when no complete reply arrived.
        Packet result = null;
        // packet.toBytes() runs before any null check, so packet must not be null.
        byte[] bytes = sendCommand(packet.toBytes());

        if (bytes == null) return null;

        try {
            byte[] head = new byte[2];
            System.arraycopy(bytes, 0, head, 0, head.length);

            byte[] _temp = new byte[2];
            System.arraycopy(bytes, 2, _temp, 0, _temp.length);
            int len = ByteUtils.readInt(false, 0, 2, _temp);

            byte cmd = bytes[4];
            byte sub_cmd = bytes[5];

            if (packet == null) packet = PacketFactory.fromCommand(cmd);

            // The length counts cmd, sub-command and body, so the body is len - 2 bytes. Example:
            // len 16 gives a 14-byte body at indices 6 to 19 and the checksum at index 20, the
            // last byte of the 21-byte frame.
            byte[] body = new byte[len - 2];
            System.arraycopy(bytes, 6, body, 0, body.length);
            byte cksum = bytes[6 + body.length];

            packet.setHead(head).setCmd(cmd).setSubCmd(sub_cmd).setChecksum(cksum).setBody(body);
            result = packet;

        } catch (NegativeArraySizeException err) {
            Logger.logError(err.getMessage());
            result = packet;
        }

        if (result != null && result.toBytes() != null) {
            Logger.logDebug(TAG, "recive_from_reader:" + HexUtils.toHexString(result.toBytes(), 0, 0, result.toBytes().length));
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void disconnect() {

        // Returns at once when already closed. Otherwise it stops notifications, disconnects every
        // device, waits up to 750 ms for onDisConnected, then destroys the client and sets state 0
        // whether or not the disconnect was confirmed.
        if (state == 0) return;

        Logger.logInfo(TAG, "closeReader");

        // Created before the disconnect starts, so onDisConnected finds a monitor to notify.
        closeLock = new Object();

        BleClient.getInstance().stopNotify(connection, "49535343-fe7d-4ae5-8fa9-9fafd205e455", "49535343-1e4d-4bd9-ba61-23c647249616");


        BleClient.getInstance().disconnectAll();

        //等待断开
        synchronized (closeLock) {
            try {
                closeLock.wait(750);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        BleClient.getInstance().destroy();

        setState(0);
    }

    /**
     * Connection callbacks shared by every connect call; they set state, store or clear the
     * connection, and wake the threads blocked in connect, sendCommand and disconnect.
     */
    private ConnectCallback callback = new ConnectCallback() {
		@Override
		public void onStartConnect() {
			 Logger.logInfo(TAG, "onStartConnect");
			 setState(1);
		}

		@SuppressLint("NewApi") 
		@Override
		public void onConnectSuccess(PeripheralDevice connection, BluetoothGatt gatt, int status) {
			int type = connection.getDevice().getType();
			Logger.logInfo(TAG, "onConnectSuccess:" + connection.getName() + "," +gatt.getServices().size() +"," + status +"," + type);
           // Stored before connect is woken, because waitNotifyResult and sendCommand use this
           // connection.
           BtReaderService.this.connection = connection;
           setState(3);

			
			synchronized (connectLock) {
				connectResult = 0;
                connectLock.notify();
			 } 
		}

		@Override
		public void onConnectFail(PeripheralDevice connection, BleFailure failure) {
			Logger.logError(TAG, "onConnectFail:" + connection.getName() + "," +failure.getCode()+"," +failure.toString());
            setState(0);
			
			synchronized (connectLock) {
				// -3 tells connect that the attempt failed.
				connectResult = -3;
             	connectLock.notify();
			}

		}

		@SuppressLint("NewApi") 
		@Override
		public void onDisConnected(boolean bIsUserAction, PeripheralDevice connection, BluetoothGatt gatt, int status) {
			
			// Cleared first so that later subscription or reply callbacks, which check connection,
			// do not report success.
			BtReaderService.this.connection =null;//清空对象
			Logger.logInfo(TAG, "onDisConnected:" + connection.getName() + "," +gatt.getServices().size() +"," + status);
			gatt.close();
            setState(0);
			
			//断开连接后要停止等
			if(writeLock != null) {
				synchronized (writeLock) {
					writeLock.notify();
				}
			}
			
			// Ends the 750 ms wait in disconnect as soon as the link is down.
			if(closeLock != null) {
				synchronized (closeLock) {
					closeLock.notify();
				}
			}

		}

	};
}
