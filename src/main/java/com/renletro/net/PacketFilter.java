/*
 * Handles a TextPacket for a connection; Connection.dispatch returns the int it gives back.
 */
package com.renletro.net;

import com.renletro.protocol.TextPacket;

public interface PacketFilter {
    int handle(Connection session, TextPacket request);
}
