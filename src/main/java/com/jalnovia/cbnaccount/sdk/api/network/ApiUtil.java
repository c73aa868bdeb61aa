/*
 * Supplies endpoint addresses that are kept Base64-encoded in the code and decoded on first
 * request. Each decoded value is cached in a public static field, and the app code is taken from
 * the handler's app id.
 */
package com.jalnovia.cbnaccount.sdk.api.network;

import android.util.Base64;

import com.jalnovia.cbnaccount.sdk.CbnAccountHandler;

import java.nio.charset.StandardCharsets;

public class ApiUtil {

    public static String OSP_TOKEN_URL = null;
    public static String OTHER_URL = null;
    public static String BASE_URL = null;

    /**
     * Decodes only while the field is null, so a value assigned to BASE_URL beforehand is returned
     * instead of the built-in address.
     */
    public static String getBaseUrl() {
        if (BASE_URL == null) {
            BASE_URL = decodeToString("aHR0cHM6Ly9lYXN5LWxvZ2luLjEwMDk5LmNvbS5jbjo0NDMvaHR0cA==".getBytes(StandardCharsets.UTF_8));
        }
        return BASE_URL;
    }

    public static String getOtherUrl() {
        if (OTHER_URL == null) {
            OTHER_URL = decodeToString("aHR0cHM6Ly9zaGFyZS1vc3AtY2JuLTAxLjEwMDk5LmNvbS5jbjozMDMwMS9odHRw".getBytes(StandardCharsets.UTF_8));
        }
        return OTHER_URL;
    }

    public static String getOspTokenUrl() {
        if (OSP_TOKEN_URL == null) {
            OSP_TOKEN_URL = decodeToString("aHR0cHM6Ly9hcHAuMTAwOTkuY29tLmNuL29rbC9vYXV0aDIvb2F1dGgvdG9rZW4=".getBytes(StandardCharsets.UTF_8));
        }
        return OSP_TOKEN_URL;
    }

    /**
     * Requires CbnAccountHandler to have an instance whose app id is already set.
     */
    public static String getAppCode(){
        return CbnAccountHandler.getInstance().getAppId();
    }

    /**
     * Decodes with Android's Base64 in DEFAULT mode and reads the bytes as UTF-8 text; input that
     * is not valid Base64 makes Base64.decode throw IllegalArgumentException.
     */
    public static String decodeToString(byte[] encode) {
        byte[] bytes = Base64.decode(encode,Base64.DEFAULT);
        return new String(bytes,StandardCharsets.UTF_8);
    }
}
