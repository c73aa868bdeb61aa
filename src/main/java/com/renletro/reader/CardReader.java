/*
 * Contract for a card reader: open a port with a timeout, exchange Packets, power on a card and
 * report state changes.
 */
package com.renletro.reader;

import com.renletro.protocol.Packet;

public interface CardReader {
	public int open(String port, int timeout);
	public int close();
	public int state();
	public Packet transCmd(Packet packet);
	public void setStateAdapter(StateListener stateAdapter);
	public Packet cardPowerOn();
	public Packet transmitAPDU(Packet packet);
	public int closeId();
}
