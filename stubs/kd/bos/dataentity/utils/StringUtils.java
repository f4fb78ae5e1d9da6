// Stand-in for the platform's string helpers (data entity package).
package kd.bos.dataentity.utils;

import java.util.Arrays;
import java.util.stream.Collectors;

public class StringUtils {

    public static boolean isNotBlank(String str) {
        return str != null && !str.isBlank();
    }

    public static String join(Object[] array, String separator) {
        return Arrays.stream(array).map(String::valueOf).collect(Collectors.joining(separator));
    }
}
