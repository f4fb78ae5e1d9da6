// Replacement of the SCM language helper: the zh_CN text of a multi-language value.
package kd.scm.common.helper;

import java.util.Map;

public class LanguageHelper {

    public static String getLocalValue(Object value) {
        if (value instanceof Map) {
            Map<?, ?> texts = (Map<?, ?>) value;
            Object text = texts.containsKey("zh_CN") ? texts.get("zh_CN") : texts.values().stream().findFirst().orElse(null);
            return text == null ? null : text.toString();
        }
        return value == null ? null : value.toString();
    }
}
