// Stand-in for the platform's query filter: "=", "in" and "not in" are evaluated in memory.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    /**
     * 表达式过滤条件只保留文本，内存查询不求值
     */
    private final String expression;

    private final List<QFilter> ors = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this(property, cp, value, null);
    }

    private QFilter(String property, String cp, Object value, String expression) {
        this.property = property;
        this.cp = cp;
        this.value = value;
        this.expression = expression;
    }

    public static QFilter of(String expression) {
        return new QFilter(null, null, null, expression);
    }

    public QFilter or(QFilter filter) {
        ors.add(filter);
        return this;
    }

    /**
     * 单据是否满足条件；分录字段（如 materialentry.x）任一行满足即可
     */
    public boolean test(DynamicObject bill) {
        if (expression != null) {
            throw new UnsupportedOperationException("expression filters are not evaluated: " + expression);
        }
        boolean match;
        int dot = property.indexOf('.');
        if (dot < 0) {
            match = matches(bill.get(property));
        } else {
            String field = property.substring(dot + 1);
            match = bill.getDynamicObjectCollection(property.substring(0, dot)).stream()
                    .anyMatch(row -> matches(row.get(field)));
        }
        for (QFilter or : ors) {
            match = match || or.test(bill);
        }
        return match;
    }

    private boolean matches(Object fieldValue) {
        String text = text(fieldValue);
        if ("=".equals(cp)) {
            return text.equals(text(value));
        }
        Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
        boolean in = values.stream().anyMatch(v -> text.equals(text(v)));
        if ("in".equals(cp)) {
            return in;
        }
        if ("not in".equals(cp)) {
            return !in;
        }
        // Any operator other than "=", "in" and "not in" throws here, while the platform's QFilter
        // also accepts comparisons such as ">" or "like" and leaves them to the database query.
        throw new UnsupportedOperationException("operator not evaluated: " + cp);
    }

    private static String text(Object value) {
        return String.valueOf(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
    }

    @Override
    public String toString() {
        String text = expression != null ? expression : property + " " + cp + " " + text(value instanceof Object[] ? Arrays.asList((Object[]) value) : value);
        for (QFilter or : ors) {
            text = "(" + text + ") or (" + or + ")";
        }
        return text;
    }
}
