// Stand-in for the "e_j" parameter codec: no cipher, params and answers pass as plain text.
package com.beinasong;

import java.util.HashMap;
import java.util.Map;

public class BeinasongHelper {
    public static Map<String, String> ep(Map<String, String> params) { return new HashMap<>(params); }

    public static String dr(String data) { return data; }
}
