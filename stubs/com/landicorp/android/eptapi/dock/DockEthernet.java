// Stand-in for com.landicorp.android.eptapi.dock.DockEthernet of Landi's ePTAPI SDK: an Ethernet port of a dock.
package com.landicorp.android.eptapi.dock;

public class DockEthernet {
    private final String packageName;
    private final String dockerName;
    private final String portName;

    DockEthernet(String packageName, String dockerName, String portName) {
        this.packageName = packageName;
        this.dockerName = dockerName;
        this.portName = portName;
    }
}
