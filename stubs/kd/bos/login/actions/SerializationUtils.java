// Stand-in for the platform's JSON serialization (login package): the same Jackson work.
package kd.bos.login.actions;

public class SerializationUtils {

    public static String toJsonString(Object obj) {
        return kd.bos.dataentity.serialization.SerializationUtils.toJsonString(obj);
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return kd.bos.dataentity.serialization.SerializationUtils.fromJsonString(json, type);
    }
}
