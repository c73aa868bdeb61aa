package com.renletro.emv;

/**
 * The SDK's configuration: the key owner is the package of the app using the SDK.
 */
public class ConfigManager {
    private static ConfigManager instance;
    public final Config config = new Config();

    public static synchronized ConfigManager getInstance() {
        if (instance == null) instance = new ConfigManager();
        if (instance.config.owner == null && EmvManager.getInstance().context != null) {
            instance.config.owner = EmvManager.getInstance().context.getPackageName();
        }
        return instance;
    }

    public static class Config {
        public String owner;
    }
}
