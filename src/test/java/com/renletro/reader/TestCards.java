package com.renletro.reader;

import standin.idreader.IdReaderDevice;

/** The card and app key the reader tests use. */
public class TestCards {
    public static final String APP_KEY_HEX = "0123456789ABCDEFFEDCBA9876543210";

    public static IdReaderDevice.Card zhangSan() {
        byte[] wlt = new byte[1024];
        for (int i = 0; i < wlt.length; i++) wlt[i] = (byte) (i * 7);
        return new IdReaderDevice.Card(new byte[]{0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88},
                "张三", "1", "01", "19900101", "北京市东城区景山前街4号", "11010119900101123X",
                "北京市公安局东城分局", "20200101", "20400101", wlt);
    }

    /** a config as the front readers make it: app key, secret, password, one decode server */
    public static ReaderConfig config(int decodePort) {
        ReaderConfig cfg = new ReaderConfig();
        cfg.setDisplayName("app-key-1");
        cfg.setResponseCode("app-secret-1");
        cfg.setFirmwareVersion(APP_KEY_HEX);
        cfg.setVerbose(true);
        cfg.addTag(new ServerInfo().setAddress("127.0.0.1").setPort(decodePort));
        return cfg;
    }
}
