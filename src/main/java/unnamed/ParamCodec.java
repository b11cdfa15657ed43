/*
 * Passes parameter maps and reply strings through the imported helper's ep and dr calls for
 * HttpClient's "e_j" encoding.
 */
package unnamed;

import com.beinasong.BeinasongHelper;

import java.util.Map;

/**
 * 请求参数加解密
 */
@SuppressWarnings("unused")
public class ParamCodec {

    public static Map<String, String> encodeParams(Map<String, String> params) {
        return BeinasongHelper.ep(params);
    }

    public static String decryptString(String ret) {
        return BeinasongHelper.dr(ret);
    }

}
