package company.km.syncdji.android.data_access_layer;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Shared Gson helpers for the JSON stored in the database and preferences.
 */
public class GsonUtil {
    private static final Gson GSON = new Gson();

    /** An independent copy made by a JSON round trip; null gives null. */
    public static <T> T deepCopy(T source, Type type) {
        return source == null ? null : GSON.fromJson(GSON.toJson(source, type), type);
    }

    public static String toJson(Object src, Type type) {
        return GSON.toJson(src, type);
    }

    /** Throws JsonSyntaxException on bad JSON. */
    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
