/*
 * A Serializable description of one server: callers set and read its address and port, read its
 * priority, and the setters return this for chaining.
 */
package com.renletro.reader;

import java.io.Serializable;

public class ServerInfo implements Serializable {
    private String serverName;
    private String address;
    private int priority;
    private int port;
    private int defaultPort = 6001;
    private int retryCount = 0;
    private int successCount = 0;
    private int failCount = 0;
    private int lastResult = 0;

    public ServerInfo() {
    }

    public ServerInfo setPort(int port) {
        this.port = port;
        return this;
    }

    public ServerInfo setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getAddress() {
        return this.address;
    }

    public int getPort() {
        return this.port;
    }

    public int getPriority() {
        return this.priority;
    }

    public String toString() {
        // Shows the server name when it has non-blank text and the address otherwise; for example,
        // a name of only spaces prints the address.
        return this.serverName != null && this.serverName.trim().length() != 0 ? this.serverName : this.address;
    }
}
