/*
 * Wraps two shared Gson instances: one with default settings, and one with HTML escaping off so
 * characters such as < > & = stay literal in map output. Both parsing overloads go through the
 * Type version.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Gson helpers; parsing answers null when the text is empty or not the expected JSON.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();
    private static final Gson GSON_NO_ESCAPE = new GsonBuilder().disableHtmlEscaping().create();

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static String mapToJsonNoHtmlEscaping(Map<?, ?> map) {
        return GSON_NO_ESCAPE.toJson(map);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return fromJson(json, (Type) clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        // Null or empty text returns null before Gson runs, and malformed JSON or a type mismatch
        // is caught and also gives null, so callers cannot tell these cases apart.
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }
}
