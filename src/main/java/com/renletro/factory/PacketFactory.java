package com.renletro.factory;

import com.renletro.protocol.Packet;

/**
 * Makes the packet object for a command byte read from a connection.
 */
public class PacketFactory {
    public static Packet create(byte cmd) {
        return new Packet().setCmd(cmd);
    }
}
