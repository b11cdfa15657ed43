// Stand-in for the "e_p" parameter cipher: no cipher; with encryption off params go as a JSON object, answers as is.
package com.house;

import org.json.JSONObject;

import java.util.Map;

public class ParamCipher {
    private static volatile boolean enabled = true;

    public static void setEnabled(boolean enable) { enabled = enable; }

    public static String encrypt(Map<String, String> params) {
        if (enabled) throw new IllegalStateException("ParamCipher stand-in has no cipher: disable encryption");
        return new JSONObject(params).toString();
    }

    public static String decrypt(String data) {
        if (enabled) throw new IllegalStateException("ParamCipher stand-in has no cipher: disable encryption");
        return data;
    }
}
