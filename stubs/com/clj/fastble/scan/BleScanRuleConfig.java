/*
 * Stand-in for FastBle 2.3.x (com.clj.fastble.scan.BleScanRuleConfig), which Maven Central does not
 * serve: what a scan looks for (service UUIDs), how long it runs, and whether connections made to
 * the devices found use Android's auto-connect.
 */
package com.clj.fastble.scan;

import java.util.UUID;

public class BleScanRuleConfig {

    public static final long DEFAULT_SCAN_TIME = 10000;

    private UUID[] serviceUuids = null;
    private boolean autoConnect = false;
    private long scanTimeOut = DEFAULT_SCAN_TIME;

    public UUID[] getServiceUuids() {
        return serviceUuids;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public long getScanTimeOut() {
        return scanTimeOut;
    }

    public static class Builder {

        private UUID[] serviceUuids = null;
        private boolean autoConnect = false;
        private long timeOut = DEFAULT_SCAN_TIME;

        public Builder setServiceUuids(UUID[] uuids) {
            this.serviceUuids = uuids;
            return this;
        }

        public Builder setAutoConnect(boolean autoConnect) {
            this.autoConnect = autoConnect;
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            this.timeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            BleScanRuleConfig config = new BleScanRuleConfig();
            config.serviceUuids = serviceUuids;
            config.autoConnect = autoConnect;
            config.scanTimeOut = timeOut;
            return config;
        }
    }
}
