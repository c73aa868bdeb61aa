package com.renletro.commands;

import com.renletro.protocol.Packet;

/**
 * Makes the packet object for a command byte read from a reader.
 */
public class PacketFactory {
    public static Packet fromCommand(byte cmd) {
        return com.renletro.factory.PacketFactory.create(cmd);
    }
}
