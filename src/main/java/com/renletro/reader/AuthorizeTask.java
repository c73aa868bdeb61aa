/*
 * Packet handler that ignores the packet's contents and runs AuthManager authorization over the
 * given connection with the stored config, returning the manager's response code.
 */
package com.renletro.reader;

import com.renletro.net.Connection;
import com.renletro.net.PacketFilter;
import com.renletro.protocol.TextPacket;

public class AuthorizeTask implements PacketFilter {
    private ReaderConfig config = null;
    private ServerInfo tag;

    public AuthorizeTask(ReaderConfig config, ServerInfo tag) {
        this.config = config;
        this.tag = tag;
    }

    public int doAuthorize(Connection conn) {
        // Returned unchanged when authorize throws; the exception message is only logged.
        int responseCode = -10009;

        try {
            responseCode = AuthManager.INSTANCE.authorize(conn, this.config);
        } catch (Exception e) {
            Logger.logError("authorize", e.getMessage());
        }

        return responseCode;
    }

    @Override
    public int handle(Connection conn, TextPacket pkt) {
        return this.doAuthorize(conn);
    }
}
