package com.renletro.reader;

/**
 * The fallback decode server tried after the configured ones fail: setServer(host, port) fills the
 * ReaderConfig's fallback list (cards) and label; setServer(null, 0) turns it off.
 */
public class AutoServerManager {
    private static AutoServerManager instance;

    public static synchronized AutoServerManager getInstance() {
        if (instance == null) {
            instance = new AutoServerManager();
        }
        return instance;
    }

    public void setServer(String host, int port) {
        ReaderConfig config = ReaderManager.getInstance().getConfig();
        config.getCards().clear();
        if (host == null) {
            config.setLabel("");
        } else {
            config.getCards().add(new ServerInfo().setAddress(host).setPort(port));
            config.setLabel(host);
        }
    }
}
