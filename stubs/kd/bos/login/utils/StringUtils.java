// Stand-in for the platform's string helpers (login package).
package kd.bos.login.utils;

public class StringUtils {

    public static boolean isNotBlank(String str) {
        return str != null && !str.isBlank();
    }
}
