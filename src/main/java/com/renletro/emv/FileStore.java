package com.renletro.emv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * Small key/value files: the reversal and offline script-result records, and the app's own values.
 */
public class FileStore {

    public static HashMap<String, String> readMap(String path) {
        HashMap<String, String> map = new HashMap<>();
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(path)) {
            p.load(in);
            for (String k : p.stringPropertyNames()) map.put(k, p.getProperty(k));
        } catch (Exception e) {
            // no record yet
        }
        return map;
    }

    /** mode 0 replaces the file with this entry, otherwise the entry is added to it. */
    public static boolean writeMapEntry(int mode, String path, String key, String value) {
        HashMap<String, String> map = mode == 0 ? new HashMap<String, String>() : readMap(path);
        map.put(key, value);
        Properties p = new Properties();
        p.putAll(map);
        File f = new File(path);
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            p.store(out, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static String ownFile() {
        Context c = EmvManager.getInstance().context;
        return new File(c.getFilesDir(), "filestore.properties").getPath();
    }

    public static boolean saveValue(String key, String value) {
        return writeMapEntry(1, ownFile(), key, value);
    }

    public static boolean putValue(String key, String value) {
        return saveValue(key, value);
    }

    public static String getValue(String key) {
        return readMap(ownFile()).get(key);
    }
}
