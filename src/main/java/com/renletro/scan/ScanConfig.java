package com.renletro.scan;

/**
 * Connection options of the BleClient.
 */
public class ScanConfig {
    private final boolean autoConnect;

    private ScanConfig(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public static class Builder {
        private boolean autoConnect;

        public Builder setAutoConnect(boolean autoConnect) {
            this.autoConnect = autoConnect;
            return this;
        }

        public ScanConfig build() {
            return new ScanConfig(autoConnect);
        }
    }
}
