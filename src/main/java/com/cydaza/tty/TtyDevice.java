/*
 * Drives a serial tty device node through native open, configure, read, write, select and close
 * calls. The path is stored at construction, and ttyOpen stores the descriptor that the native
 * open returns. ttyInit or ttyUsbInit then configure that descriptor and record whether reads
 * block. The read and write methods pass the stored descriptor and blocking flag on every call.
 * Init, read and write need a prior ttyOpen; before it they hand the stored -1 straight to native
 * code. ttyClose resets the descriptor so the device can be opened again.
 */
package com.cydaza.tty;

import android.util.Log;

public class TtyDevice {
    private static final String TAG = "TtyDevice";

    public static final int TTY_PAR_NONE = 0;
    public static final int TTY_PAR_EVEN = 1;
    public static final int TTY_PAR_ODD = 2;

    public static final int TTY_STOPB_1 = 1;
    public static final int TTY_STOPB_2 = 2;

    /**
     * Speeds are plain baud numbers, and ttyInit accepts any speed of zero or more, not only these
     * constants.
     */
    public static final int TTY_B0 = 0; // Hang up
    public static final int TTY_B1200 = 1200;
    public static final int TTY_B2400 = 2400;
    public static final int TTY_B4800 = 4800;
    public static final int TTY_B9600 = 9600;
    public static final int TTY_B19200 = 19200;
    public static final int TTY_B38400 = 38400;
    public static final int TTY_B57600 = 57600;
    public static final int TTY_B115200 = 115200;
    public static final int TTY_B230400 = 230400;
    public static final int TTY_B460800 = 460800;
    public static final int TTY_B921600 = 921600;

    // Open flags, can be or-ed together
    public static final int O_RDONLY = 0;
    public static final int O_WRONLY = 1;
    public static final int O_RDWR = 2;
    public static final int O_APPEND = 8192;
    public static final int O_NONBLOCK = 16384;
    public static final int O_NOCTTY = 1 << 10;
    public static final int TTY_CS5 = 5; // 5 data bit
    public static final int TTY_CS6 = 6; // 6 data bit
    public static final int TTY_CS7 = 7; // 7 data bit
    public static final int TTY_CS8 = 8; // 8 data bit

    /**
     * Together the defaults give 8N1 with non-blocking reads; DEF_OPEN_STATUS equals the O_RDWR
     * that the no-argument ttyOpen uses.
     */
    public static final boolean DEF_READ_BLOCK = false;
    public static final int DEF_STOPBITS = TTY_STOPB_1; // 1 stop bit
    public static final int DEF_DATABITS = TTY_CS8; // 8 data bit
    public static final int DEF_PARITY = TTY_PAR_NONE; // no parity
    public static final int DEF_OPEN_STATUS = O_RDWR;

    public static final int BLOCK_VMIN = 1; // At least 1
    public static final int BLOCK_VTIME = 10; // Unit: 0.1s
    public static final int NOBLOCK_VMIN = 0;
    public static final int NOBLOCK_VTIME = 0;

    private String mDevName = null;
    private int mSpeed = TTY_B0;
    /**
     * -1 means not open. ttyOpen, ttyClose and isOpened all treat any value of 0 or below as not
     * open, so a descriptor of 0 is never reported open or closed.
     */
    private int mFd = -1;
    /**
     * Set by ttyInit and ttyUsbInit and passed to every read call.
     */
    private boolean mReadBlock = DEF_READ_BLOCK;
    private boolean mRtsCts = false; // default: no flow control

    static {
        try {
            // A failed load is only logged; the first native call afterwards throws
            // UnsatisfiedLinkError.
            System.loadLibrary("ttyjni");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "WARNING: Could not load libttyjni.so");
        }
    }

    private static native int nativeTtyClose(int fd);

    private static native int nativeTtyInit(int fd, int speed, int databits, int stopbits,
            int parity, int vmin, int vtime, boolean rtscts);

    private static native int nativeTtyOpen(String name, int openStatus);

    private static native int nativeTtyRead(int fd, boolean readBlock, byte[] readBuffer,
            int offset, int bufSize);

    private static native int nativeTtyReadBlock(int fd, boolean readBlock, byte[] readBuffer,
            int offset, int bufSize);

    private static native int nativeTtySelect(int fd);

    private static native int nativeTtySelectTimeout(int fd, int timeout);

    private static native int nativeTtyUsbInit(int fd, int vmin, int vtime);

    private static native int nativeTtyWrite(int fd, byte[] writeBuffer, int offset, int bufSize);

    public TtyDevice(String ttyDeviceName) {
        mDevName = ttyDeviceName;
    }

    public String getName() {
        return mDevName;
    }

    public int getFd() {
        return mFd;
    }

    public boolean isOpened() {
        return (mFd > 0);
    }

    public int getSpeed() {
        return mSpeed;
    }

    public boolean isReadBlock() {
        return mReadBlock;
    }

    public boolean isRtsCtsEn() {
        return mRtsCts;
    }

    public int ttyOpen() {
        return ttyOpen(O_RDWR);
    }

    public int ttyOpen(int openStatus) {
        // Opens only when no descriptor is held and the path is non-empty. Otherwise it returns
        // the current descriptor without a native call, so a second call keeps the first
        // descriptor and ignores its new flags.
        if ((mFd <= 0) && (mDevName != null) && (mDevName.length() > 0)) {
            mFd = nativeTtyOpen(mDevName, openStatus);
        }

        return mFd;
    }

    public int ttyClose() {
        int ret = -1;
        // Returns -1 without a native call when nothing is open; mFd becomes -1 even if the native
        // close reports failure.
        if (mFd > 0) {
            ret = nativeTtyClose(mFd);
            mFd = -1;
        }
        return ret;
    }

    // stopbits: TTY_STOPB_1 or TTY_STOPB_2
    // parity: TTY_PAR_NONE, TTY_PAR_EVEN or TTY_PAR_ODD
    public int ttyInit(int speed, int databits, int stopbits, int parity, int vmin, int vtime,
            boolean rtscts) {
        int ret = -1;

        // On any out-of-range argument it returns -1 and leaves every field unchanged; databits,
        // stopbits and parity must be one of the listed constants.
        if ((speed >= 0) && (vmin >= 0) && (vtime >= 0)
                && ((databits == TTY_CS5) || (databits == TTY_CS6) || (databits == TTY_CS7) || (databits == TTY_CS8))
                && ((stopbits == TTY_STOPB_1) || (stopbits == TTY_STOPB_2))
                && ((parity == TTY_PAR_EVEN) || (parity == TTY_PAR_ODD) || (parity == TTY_PAR_NONE))) {
            mSpeed = speed;
            mRtsCts = rtscts;

            // Reads count as blocking only when both are positive; vmin 1 with vtime 0 is recorded
            // as non-blocking. Speed, flow control and this flag are stored before the native
            // call, so they change even if that call fails.
            if ((vmin > 0) && (vtime > 0)) {
                mReadBlock = true;
            } else {
                mReadBlock = false;
            }

            ret = nativeTtyInit(mFd, speed, databits, stopbits, parity, vmin, vtime, rtscts);
        }

        return ret;
    }

    public int ttyInit(int speed, int databits, int stopbits, int parity, int vmin, int vtime) {
        // Keeps the flow-control setting from the previous ttyInit, or false if there was none.
        return ttyInit(speed, databits, stopbits, parity, vmin, vtime, mRtsCts);
    }

    public int ttyInit(int speed, int databits, int stopbits, int parity, boolean readBlock, boolean rtscts) {
        // true becomes vmin 1 and vtime 10, false becomes 0 and 0, which the main overload records
        // as non-blocking.
        return ttyInit(speed, databits, stopbits, parity,
                (readBlock ? BLOCK_VMIN : NOBLOCK_VMIN),
                (readBlock ? BLOCK_VTIME : NOBLOCK_VTIME),
                rtscts);
    }

    public int ttyInit(int speed, int databits, int stopbits, int parity, boolean readBlock) {
        return ttyInit(speed, databits, stopbits, parity, readBlock, mRtsCts);
    }

    public int ttyInit(int speed, int databits, int stopbits, int parity) {
        // Non-blocking reads, keeping the current flow-control setting through the five-argument
        // overload.
        return ttyInit(speed, databits, stopbits, parity, DEF_READ_BLOCK);
    }

    // Default: 8N1 (8 data bits, NO parity, 1 stop bits)
    public int ttyInit(int speed, boolean readBlock) {
        return ttyInit(speed, DEF_DATABITS, DEF_STOPBITS, DEF_PARITY, readBlock);
    }

    public int ttyInit(int speed) {
        // Same as ttyInit(speed, false): 8N1, non-blocking, flow control unchanged.
        return ttyInit(speed, DEF_DATABITS, DEF_STOPBITS, DEF_PARITY, DEF_READ_BLOCK);
    }

    public int ttyUsbInit(boolean readBlock, int readTimiout) {
        // Recorded before the native call; speed and flow control are left as they were.
        mReadBlock = readBlock;
        int ret;

        if (readBlock) {
            // Integer division truncates, so 1500 ms gives 15 and anything under 100 ms gives 0.
            ret = nativeTtyUsbInit(mFd, BLOCK_VMIN, readTimiout / 100); // ms to units of 0.1s
        } else {
            ret = nativeTtyUsbInit(mFd, NOBLOCK_VMIN, NOBLOCK_VTIME);
        }

        return ret;
    }

    public int ttyUsbInit(boolean readBlock) {
        mReadBlock = readBlock;
        int ret;

        if (readBlock) {
            // Uses the fixed vtime of 10, one second, in place of a caller's timeout.
            ret = nativeTtyUsbInit(mFd, BLOCK_VMIN, BLOCK_VTIME);
        } else {
            ret = nativeTtyUsbInit(mFd, NOBLOCK_VMIN, NOBLOCK_VTIME);
        }

        return ret;
    }

    public int ttyRead(byte[] readBuf) {
        // A null buffer throws NullPointerException before the native call; offset and size are
        // not bounds-checked in Java in the other overloads.
        return nativeTtyRead(mFd, mReadBlock, readBuf, 0, readBuf.length);
    }

    public int ttyRead(byte[] readBuf, int bufSize) {
        return nativeTtyRead(mFd, mReadBlock, readBuf, 0, bufSize);
    }

    public int ttyRead(byte[] readBuf, int offset, int bufSize) {
        return nativeTtyRead(mFd, mReadBlock, readBuf, offset, bufSize);
    }

    public int ttyReadBlock(byte[] readBuf) {
        // Same arguments as ttyRead but a separate native entry point; both receive the stored
        // blocking flag.
        return nativeTtyReadBlock(mFd, mReadBlock, readBuf, 0, readBuf.length);
    }

    public int ttyReadBlock(byte[] readBuf, int bufSize) {
        return nativeTtyReadBlock(mFd, mReadBlock, readBuf, 0, bufSize);
    }

    public int ttyReadBlock(byte[] readBuf, int offset, int bufSize) {
        return nativeTtyReadBlock(mFd, mReadBlock, readBuf, offset, bufSize);
    }

    /**
     * Uses the descriptor passed in, not the stored one; pass getFd() to wait on this device.
     */
    public int ttySelect(int fd) {
        return nativeTtySelect(fd);
    }

    /**
     * The timeout is in seconds, unlike ttyUsbInit, which takes milliseconds.
     */
    public int ttySelectTimeout(int fd, int seconds) {
        return nativeTtySelectTimeout(fd, seconds);
    }

    public int ttyWrite(byte[] writeBuf) {
        // Writes the whole buffer from offset 0 through the stored descriptor.
        return nativeTtyWrite(mFd, writeBuf, 0, writeBuf.length);
    }

    public int ttyWrite(byte[] writeBuf, int bufSize) {
        return nativeTtyWrite(mFd, writeBuf, 0, bufSize);
    }

    public int ttyWrite(byte[] writeBuf, int offset, int bufSize) {
        return nativeTtyWrite(mFd, writeBuf, offset, bufSize);
    }
}
