// Stand-in for the platform's query row; column names are matched without regard to case.
package kd.bos.algo;

import java.util.Map;

public class Row {

    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public String getString(String column) {
        Object value = values.get(column.toUpperCase());
        return value == null ? null : value.toString();
    }

    public Map<String, Object> getValues() {
        return values;
    }
}
