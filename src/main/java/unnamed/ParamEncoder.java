/*
 * Wraps ParamCipher for HttpClient's "e_p" encoding: a whole map becomes one string, and a failed
 * decode is logged and turned into an empty string.
 */
package unnamed;

import com.house.ParamCipher;

import java.util.Map;

public class ParamEncoder {

    public static void setEncryptEnabled(boolean enable) {
        ParamCipher.setEnabled(enable);
    }

    public static String encodeParams(Map<String, String> params) {
        return ParamCipher.encrypt(params);
    }

    public static String decodeString(String data) {
        try {
            return ParamCipher.decrypt(data);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }
}
