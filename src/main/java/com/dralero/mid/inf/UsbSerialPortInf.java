/*
 * Declares a serial port that opens with full line settings, with only a baud rate, or with just a
 * receiver, then sends bytes and closes; received data goes to the given SerialReceiver.
 */
package com.dralero.mid.inf;

import com.dralero.dev.serial.SerialPortManager;

/**
 * 适用机型:K6
 */
public interface UsbSerialPortInf {

    public void open(int baudrate, byte dataBits, byte stopBits, byte parity, byte flowCon, SerialPortManager.SerialReceiver receiver)throws Exception;
    
    public void open(int baudrate, SerialPortManager.SerialReceiver receiver)throws Exception;
    
    public void open(SerialPortManager.SerialReceiver receiver)throws Exception;
    
    public void close()throws Exception;
    
    public void send(byte[] data)throws Exception;
    
}
