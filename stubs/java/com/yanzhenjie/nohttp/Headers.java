// Stand-in for NoHttp's Headers (com.yanzhenjie.nohttp), not served here.
package com.yanzhenjie.nohttp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Response headers. Names are matched without regard to case.
 */
public class Headers {

    private final Map<String, List<String>> map = new LinkedHashMap<>();

    public Headers() {
    }

    /**
     * Copies the fields of a connection; the status line (null name) is skipped.
     */
    public Headers(Map<String, List<String>> fields) {
        if (fields == null) return;
        for (Map.Entry<String, List<String>> entry : fields.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) continue;
            String name = entry.getKey().toLowerCase();
            List<String> values = map.get(name);
            if (values == null) {
                values = new ArrayList<>();
                map.put(name, values);
            }
            values.addAll(entry.getValue());
        }
    }

    /**
     * All values of a header, or an empty list when it is absent.
     */
    public List<String> getValues(String name) {
        List<String> values = name == null ? null : map.get(name.toLowerCase());
        return values == null ? Collections.<String>emptyList() : Collections.unmodifiableList(values);
    }
}
