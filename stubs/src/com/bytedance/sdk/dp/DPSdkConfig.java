// Stand-in for the drama-content SDK's start configuration.
package com.bytedance.sdk.dp;

public class DPSdkConfig {
    boolean debug;
    IDPPrivacyController privacyController;

    public void setPrivacyController(IDPPrivacyController controller) {
        privacyController = controller;
    }

    public static class Builder {
        private boolean debug;

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public DPSdkConfig build() {
            DPSdkConfig config = new DPSdkConfig();
            config.debug = debug;
            return config;
        }
    }
}
