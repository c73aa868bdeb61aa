/*
 * Drives a USB card reader over two interrupt endpoints. findAndOpenDevice locates, opens and
 * claims a matching device. sendCommand and sendCommandShortTimeout then encode a Packet, write it
 * as 64-byte reports, and rebuild the reply from 64-byte reads. The same transport backs the
 * FirmwareOperations steps used by flashFirmware. readHardwareVersion sets deviceMode from its
 * reply, and enterBootMode, writeFirmware, startApplication and exitBootMode choose their command
 * codes from that mode, so the version query (which isReaderReady performs) decides which command
 * set they use. The connection, endpoints and read timeout are shared fields read by every
 * transfer.
 */
package com.renletro.reader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.renletro.crypto.BootCipher;
import com.renletro.encoding.HexUtils;
import com.renletro.protocol.Packet;
import com.renletro.reader.update.FirmwareOperations;
import com.renletro.reader.update.FirmwareUpdater;
import com.renletro.reader.update.IUpdateProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

public class OtgCardReader implements FirmwareOperations {
    // Key for decrypting the boot challenge (placeholder value)
    private static final byte[] bootKey = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    // Secret sent to enter boot mode (placeholder value)
    private final byte[] restartPayload = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Selects between two command sets: 0 after readHardwareVersion gets a reply with sub-command
     * 0, 1 after any other reply; it stays at 1 until that query runs.
     */
    private int deviceMode = 1;
    private Context context;
    private UsbDeviceConnection connection;
    private UsbEndpoint inEndpoint;
    private UsbEndpoint outEndpoint;
    private UsbManager usbManager;
    private PendingIntent permissionIntent;
    /**
     * Set by findAndOpenDevice from the product ID (1 gives 1, 2 gives 2, anything else gives 0);
     * in mode 1, isReaderReady accepts only type 1.
     */
    private int productType;
    /**
     * Read timeout in milliseconds for readFrame and readResponse; sendCommand resets it to 5000
     * and sendCommandShortTimeout to 1500, and sendAndReceive uses whichever value was set last.
     */
    private int timeout = 5000;
    private IUpdateProgressListener progressListener;
    private StateListener stateListener;
    private int readerState = 0;

    public OtgCardReader(Context context) {
        this.context = context;
    }

    /**
     * Uses interface 0 and its first two endpoints, keeping only interrupt endpoints and assigning
     * them by direction. The device is then opened and the interface claimed with force, which
     * detaches any kernel driver, and the connection field is set only when both steps succeed.
     */
    private boolean openReader(UsbDevice usbDevice) {
        UsbInterface usbInterface = usbDevice.getInterface(0);
        UsbEndpoint Ep1 = usbInterface.getEndpoint(0);
        UsbEndpoint Ep2 = usbInterface.getEndpoint(1);
        if (Ep1 != null && Ep2 != null) {
            if (Ep1.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                if (Ep1.getDirection() == UsbConstants.USB_DIR_IN) {
                    this.inEndpoint = Ep1;
                }

                if (Ep1.getDirection() == UsbConstants.USB_DIR_OUT) {
                    this.outEndpoint = Ep1;
                }
            }

            if (Ep2.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                if (Ep2.getDirection() == UsbConstants.USB_DIR_IN) {
                    this.inEndpoint = Ep2;
                } else if (Ep2.getDirection() == UsbConstants.USB_DIR_OUT) {
                    this.outEndpoint = Ep2;
                }
            }

            // An IN and an OUT endpoint are both needed before the device is opened.
            if (this.inEndpoint != null && this.outEndpoint != null) {
                if (usbDevice != null) {
                    UsbDeviceConnection usbConn = this.usbManager.openDevice(usbDevice);
                    if (usbConn != null && usbConn.claimInterface(usbInterface, true)) {
                        Logger.logDebug("hidreader", "openReader SUCCESS");
                        this.connection = usbConn;
                        return true;
                    }

                    // A null connection from openDevice and a refused claim both land here,
                    // leaving connection null so later transfers fail.
                    Logger.logDebug("hidreader", "openReader FAIL");
                    this.connection = null;
                }

                return false;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Writes dataBuf as 64-byte reports with a 100 ms timeout each; returns 0 on success and -1
     * when there is no connection or a transfer fails.
     */
    private int sendBytes(byte[] dataBuf) {
        int iRetFlag = 0;
        Logger.logDebug("OTGCardReader", "send to reader:" + HexUtils.toHexString(dataBuf, 0, 0, dataBuf.length));
        byte[] firstBuf = new byte[64];
        int len = dataBuf.length;
        if (this.connection == null) {
            iRetFlag = -1;
        } else {
            int start;
            if (dataBuf.length >= 64) {
                // Example: 150 bytes go out as three reports starting at offsets 0, 64 and 128,
                // with len counting down 150, 86, 22 so the last copy takes only 22 bytes.
                for(start = 0; start < dataBuf.length; start += 64) {
                    if (len < 64) {
                        System.arraycopy(dataBuf, start, firstBuf, 0, len);
                    } else {
                        System.arraycopy(dataBuf, start, firstBuf, 0, 64);
                    }

                    if (this.connection == null) {
                        return -1;
                    }

                    // In this branch any positive byte count is accepted, while the single-report
                    // branch below requires the full 64.
                    if (this.connection.bulkTransfer(this.outEndpoint, firstBuf, 64, 100) <= 0) {
                        return -1;
                    }

                    len -= 64;
                }
            } else {
                // Shorter buffers go out as one report, zero-padded by the fresh 64-byte array.
                System.arraycopy(dataBuf, 0, firstBuf, 0, dataBuf.length);
                if (this.connection.bulkTransfer(this.outEndpoint, firstBuf, 64, 100) != 64) {
                    iRetFlag = -1;
                }
            }
        }

        return iRetFlag;
    }

    /**
     * Sends one request and parses the next reply frame into a Packet. Returns null when the
     * request's sub-command is non-zero (nothing is sent then), when no complete reply arrives, or
     * when encoding or parsing throws IOException.
     */
    private Packet transceive(Packet cmd) {
        Packet res = null;

        try {
            if (cmd.getSubCmd() == 0) {
                // Encodings over 64 bytes are cut into fresh 64-byte chunks, each sent as one
                // report; for example 150 bytes become chunks at 0, 64 and 128, the last holding
                // 22 bytes followed by zeros.
                if (cmd.toBytes().length > 64) {
                    for(int start = 0; start < cmd.toBytes().length; start += 64) {
                        byte[] cmdBuf = new byte[64];
                        if (cmd.toBytes().length - start < 64) {
                            System.arraycopy(cmd.toBytes(), start, cmdBuf, 0, cmd.toBytes().length - start);
                            this.sendBytes(cmdBuf);
                        } else {
                            System.arraycopy(cmd.toBytes(), start, cmdBuf, 0, cmdBuf.length);
                            this.sendBytes(cmdBuf);
                        }
                    }
                } else {
                    this.sendBytes(cmd.toBytes());
                }

                byte[] uid = this.readFrame();
                if (uid == null) {
                    Logger.logDebug("OTGCardReader", "recive from reader: null");
                } else {
                    Packet p = new Packet();
                    p.parse(uid);
                    Logger.logDebug("OTGCardReader", "recive from reader:" + HexUtils.toHexString(uid, 0, 0, uid.length));
                    res = p;
                }
            }
        } catch (IOException e) {
            Logger.logDebug("OTGCardReader", e.getMessage());
        }

        return res;
    }

    /**
     * Reads one reply frame whose length comes from bytes 2 and 3 of the first report. Returns
     * null if no full 64-byte first report arrives, the connection is gone, or a continuation
     * report is short.
     */
    private byte[] readFrame() {
        byte[] res = null;
        byte[] buf = new byte[64];
        int iReadCount = 0;

        // Polls up to 10000 times while the transfer returns 0 bytes; any non-zero count,
        // including a negative error, ends the wait and is judged below.
        for(int i = 0; i < 10000; ++i) {
            if (this.connection == null) {
                return res;
            }

            iReadCount = this.connection.bulkTransfer(this.inEndpoint, buf, buf.length, this.timeout);
            if (iReadCount != 0) {
                break;
            }
        }

        if (iReadCount != 64) {
            return res;
        } else {
            // Length is byte 2 (low) and byte 3 (high) plus 5. For example, buf[2]=0x7B and
            // buf[3]=0x00 give 123 + 5 = 128 bytes, read as this report plus one more.
            int packlen = (buf[2] & 255) + ((buf[3] & 255) << 8) + 5;
            res = new byte[packlen];
            if (packlen >= 64) {
                System.arraycopy(buf, 0, res, 0, 64);

                for(int k = 64; k < packlen; k += 64) {
                    byte[] tmpBuf = new byte[64];
                    if (this.connection == null || this.connection.bulkTransfer(this.inEndpoint, tmpBuf, tmpBuf.length, this.timeout) != 64) {
                        return null;
                    }

                    int length = packlen - k;
                    if (length < 64) {
                        System.arraycopy(tmpBuf, 0, res, k, length);
                    } else {
                        System.arraycopy(tmpBuf, 0, res, k, 64);
                    }
                }
            } else {
                // Short frames come from the first report alone, dropping its trailing bytes.
                System.arraycopy(buf, 0, res, 0, packlen);
            }

            return res;
        }
    }

    /**
     * Raw counterpart of readFrame used by sendAndReceive: the length is read big-endian from
     * bytes 2 and 3 with nothing added, and every failure is signalled by a one-byte array instead
     * of null.
     */
    private byte[] readResponse() {
        byte[] buf = new byte[64];
        int iReadCount = 0;

        for(int i = 0; i < 10000; ++i) {
            if (this.connection == null) {
                return new byte[1];
            }

            iReadCount = this.connection.bulkTransfer(this.inEndpoint, buf, buf.length, this.timeout);
            if (iReadCount != 0) {
                break;
            }
        }

        if (iReadCount != 64) {
            return new byte[1];
        } else {
            // Example: buf[2]=0x00 and buf[3]=0x50 give a length of 80, so the first 64 bytes come
            // from this report and 16 from the next.
            int packlen = ((buf[3] & 255) + ((buf[2] & 255) << 8));
            byte[] res = new byte[packlen];
            if (packlen >= 64) {
                System.arraycopy(buf, 0, res, 0, 64);

                for(int k = 64; k <= packlen; k += 64) {
                    byte[] tmpBuf = new byte[64];
                    if (this.connection == null) {
                        return new byte[1];
                    }

                    iReadCount = this.connection.bulkTransfer(this.inEndpoint, tmpBuf, tmpBuf.length, this.timeout);
                    if (iReadCount != 64) {
                        return new byte[1];
                    }

                    int length = packlen - k;
                    if (length < 64) {
                        System.arraycopy(tmpBuf, 0, res, k, length);
                    } else {
                        System.arraycopy(tmpBuf, 0, res, k, 64);
                    }
                }
            } else {
                System.arraycopy(buf, 0, res, 0, packlen);
            }

            return res;
        }
    }

    public int getReaderState() {
        return this.readerState;
    }

    /**
     * Runs a FirmwareUpdater with this reader as its FirmwareOperations and the given listener,
     * and returns the updater's result code.
     */
    public int flashFirmware(String filePath, IUpdateProgressListener listener) {
        FirmwareUpdater updater = new FirmwareUpdater(this, listener);
        return updater.flash(filePath);
    }

    public Packet sendCommand(Packet req) {
        this.timeout = 5000;
        return this.transceive(req);
    }

    /**
     * Logs the new state through ReaderLog, stores it, and notifies the state listener on the
     * calling thread when one is set.
     */
    public void setReaderState(int state) {
        ReaderLog.writeLog("READER_STATE:" + state);
        this.readerState = state;
        if (this.stateListener != null) {
            this.stateListener.stateChanged(state);
        }

    }

    @Override
    public void setProgressListener(IUpdateProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * Sends the mode's preparatory command (cleanCmd) first, then streams the file in 128-byte
     * blocks, each prefixed by its 4-byte little-endian offset. Returns true only when the file
     * length is a multiple of 128 and every block gets a reply with sub-command 0.
     */
    @Override
    public boolean writeFirmware(File file) {
        boolean ok = false;

        try {
            int writeCmd;
            int cleanCmd;
            // The command pair depends on deviceMode, so readHardwareVersion must already have run
            // for the codes to match the device's current firmware.
            if (this.deviceMode == 1) {
                writeCmd = 35;
                cleanCmd = 34;
            } else {
                writeCmd = 54;
                cleanCmd = 55;
            }

            Packet packet = this.sendCommand((new Packet()).setCmd((byte)cleanCmd));
            if (packet != null && packet.getSubCmd() == 0) {
                FileInputStream fis = new FileInputStream(file);
                // The whole file is read in one call into a buffer sized by available(); if that
                // read returns 0 bytes, the method returns false.
                byte[] dataBuf = new byte[fis.available()];
                if (fis.read(dataBuf) > 0) {
                    fis.close();
                    // A length not divisible by 128 returns false before any block is written.
                    if (dataBuf.length % 128 == 0) {
                        int iters = dataBuf.length / 128;
                        byte[] data = new byte[132];
                        int addr = 0;

                        // Example: a 256-byte file gives iters = 2; block 0 carries offset bytes
                        // 00 00 00 00 and block 1 carries 80 00 00 00 (128), and progress reports
                        // 0, 50 and then 100.
                        for(int i = 0; i < iters; ++i) {
                            data[0] = (byte)(addr >> 0 & 255);
                            data[1] = (byte)(addr >> 8 & 255);
                            data[2] = (byte)(addr >> 16 & 255);
                            data[3] = (byte)(addr >> 24 & 255);
                            System.arraycopy(dataBuf, addr, data, 4, 128);
                            packet = this.sendCommand((new Packet()).setCmd((byte)writeCmd).setBody(data));
                            // A null reply throws here and is caught below, so the method returns
                            // false; a non-zero sub-command returns false at once, with earlier
                            // blocks already written.
                            if (packet.getSubCmd() != 0) {
                                return false;
                            }

                            if (this.progressListener != null) {
                                this.progressListener.progress(i * 100 / iters);
                            }

                            addr += 128;
                        }

                        if (this.progressListener != null) {
                            this.progressListener.progress(100);
                        }

                        ok = true;
                    }
                }
            } else {
                Logger.logError("OTGCardReader", "清空内存失败");
            }
        } catch (FileNotFoundException e) {
            Logger.logError("OTGCardReader", "writeFirmware Exception", e);
        } catch (IOException e) {
            Logger.logError("OTGCardReader", "writeFirmware Exception", e);
        } catch (Exception e) {
            Logger.logError("OTGCardReader", "writeFirmware Exception", e);
        }

        return ok;
    }

    /**
     * Sends raw bytes and returns the raw reply from readResponse, using whichever read timeout
     * the last command set. A read failure yields a one-byte array; null comes back only if an
     * exception is thrown.
     */
    public byte[] sendAndReceive(byte[] bCmd) {
        byte[] res = null;

        try {
            this.sendBytes(bCmd);
            byte[] recBuf = this.readResponse();
            if (recBuf == null) {
                Logger.logError("OTGCardReader", "recive from reader fail: null");
            } else {
                res = recBuf;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Same exchange as sendCommand with a 1500 ms read timeout, which stays in effect for later
     * sendAndReceive calls.
     */
    public Packet sendCommandShortTimeout(Packet req) {
        this.timeout = 1500;
        return this.transceive(req);
    }

    /**
     * Clears the endpoints as well as the connection, so the next openReader must find them again;
     * it also runs when nothing is open.
     */
    public void closeConnection() {
        if (this.connection != null) {
            this.connection.close();
        }
        this.connection = null;
        this.inEndpoint = null;
        this.outEndpoint = null;
    }

    /**
     * Opens the first attached device matching one of four vendor/product pairs. If permission is
     * missing, it requests it with a broadcast and returns false, so the caller has to call again
     * after access is granted.
     */
    public boolean findAndOpenDevice() {
        try {
            this.usbManager = (UsbManager)this.context.getSystemService(Context.USB_SERVICE);
            Iterator iterator = this.usbManager.getDeviceList().values().iterator();

            while(iterator.hasNext()) {
                UsbDevice device = (UsbDevice)iterator.next();
                // Any device whose vendor and product IDs do not form one of the four accepted
                // pairs is skipped.
                if ((device.getVendorId() != 8213 || device.getProductId() != 8) && (device.getVendorId() != 8213 || device.getProductId() != 1) && (device.getVendorId() != 13491 || device.getProductId() != 2) && (device.getVendorId() != 13491 || device.getProductId() != 8)) {
                    continue;
                }

                if (this.usbManager.hasPermission(device)) {
                    if (device.getProductId() == 1) {
                        this.productType = 1;
                    } else if (device.getProductId() == 2) {
                        this.productType = 2;
                    } else {
                        this.productType = 0;
                    }

                    return this.openReader(device);
                }

                // Only the first matching device without permission gets a request; the loop stops
                // and the method returns false.
                this.permissionIntent = PendingIntent.getBroadcast(this.context, 0, new Intent("android.hardware.usb.action.USB_DEVICE_ATTACHED"), PendingIntent.FLAG_IMMUTABLE);
                this.usbManager.requestPermission(device, this.permissionIntent);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Queries device info with the short timeout and returns the reply's encoding; a missing reply
     * throws inside the try and gives null.
     */
    public byte[] readDeviceInfo() {
        byte[] res = null;

        try {
            Packet resultPacket = this.sendCommandShortTimeout((new Packet()).setCmd((byte)-111).setSubCmd((byte)0).setChecksum((byte)-111));
            res = resultPacket.toBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    @Override
    public boolean connect() {
        boolean ok = this.findAndOpenDevice();
        return ok;
    }

    /**
     * Queries the hardware version, which also sets deviceMode. In mode 0 the version text must
     * contain BOOT in any case; in mode 1 productType must be 1. Any exception makes the result
     * false.
     */
    @Override
    public boolean isReaderReady() {
        boolean ok = true;

        try {
            String ver = this.readHardwareVersion();
            if (this.deviceMode == 0) {
                Logger.logInfo("OTGCardReader", "readHardwareVersion: " + ver);
                if (!ObjectUtils.isEmpty2(ver) && ver.toUpperCase().contains("BOOT")) {
                    Logger.logInfo("OTGCardReader", "BootMode");
                } else {
                    ok = false;
                }
            } else if (this.productType != 1) {
                ok = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
        }

        return ok;
    }

    /**
     * Returns null when no reply arrives. Otherwise it returns the reply body decoded with the
     * platform default charset, or an empty string when the body is null; any reply also updates
     * deviceMode.
     */
    public String readHardwareVersion() {
        String version = null;
        Packet resultPacket = this.sendCommand((new Packet()).setCmd((byte)67).setSubCmd((byte)0).setChecksum((byte)67));
        if (resultPacket == null) {
            version = null;
        } else {
            if (resultPacket.getSubCmd() == 0) {
                this.deviceMode = 0;
            } else {
                this.deviceMode = 1;
            }

            byte[] data = resultPacket.getBody();
            version = "";
            if (data != null) {
                version = new String(data);
            }

        }
        return version;
    }

    /**
     * In mode 0, the body of the command 66 reply goes through BootCipher with bootKey, the first
     * 4 bytes of the result are dropped, and the rest is sent with command 51. In mode 1, it sends
     * restartPayload with command -18 and returns true whatever the reply.
     */
    @Override
    public boolean enterBootMode() {
        boolean ok = true;
        Logger.logInfo("OTGCardReader", "enterBootMode");
        if (this.deviceMode == 0) {
            Logger.logInfo("OTGCardReader", "d");
            Packet packet = this.sendCommand((new Packet()).setCmd((byte)66));
            if (packet != null && packet.getSubCmd() == 0) {
                byte[] body = packet.getBody();
                byte[] target = (new BootCipher()).transform(body, bootKey);
                Logger.logInfo("OTGCardReader", HexUtils.toHexString(target, 0, 0, target.length));
                // Needs at least 4 bytes in the transformed result; fewer make the array size
                // negative and throw.
                byte[] pwd = new byte[target.length - 4];
                System.arraycopy(target, 4, pwd, 0, pwd.length);
                packet = this.sendCommand((new Packet()).setCmd((byte)51).setBody(pwd));
                if (packet == null || packet.getSubCmd() != 0) {
                    ok = false;
                }
            } else {
                ok = false;
            }
        } else {
            Logger.logInfo("OTGCardReader", "gd");
            Packet packet = (new Packet()).setCmd((byte)-18).setSubCmd((byte)0).setChecksum((byte)-18);
            packet.setBody(this.restartPayload);
            this.sendCommand(packet);
        }

        return ok;
    }

    /**
     * Sends the mode's start command; success requires a reply with sub-command 0.
     */
    @Override
    public boolean startApplication() {
        Packet packet = this.deviceMode == 0 ? (new Packet()).setCmd((byte)53) : (new Packet()).setCmd((byte)36);
        packet = this.sendCommand(packet);
        return packet != null && packet.getSubCmd() == 0;
    }

    /**
     * Sends the mode's exit command; only a reply with sub-command 1 counts as failure, so a
     * missing reply still returns true.
     */
    @Override
    public boolean exitBootMode() {
        boolean ok = true;
        Logger.logInfo("OTGCardReader", "exitBootMode");
        Packet packet = this.deviceMode == 0 ? (new Packet()).setCmd((byte)52) : (new Packet()).setCmd((byte)37);
        packet = this.sendCommand(packet);
        if (packet != null && packet.getSubCmd() == 1) {
            ok = false;
        }

        return ok;
    }
}
