// Stand-in for the host platform's query filter (kd.bos, not available here). Operators "=" and
// "in"; and() adds to this filter itself. A path such as "entryentity.contpartb" passes when any
// row passes; a base data value compares by its pk, numbers by value, a multi-language value by
// any of its texts.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    /** Whether a stored data object passes this filter and all that were added to it. */
    public boolean test(DynamicObject obj) {
        List<Object> fieldValues = new ArrayList<>();
        collect(obj, property.split("\\."), 0, fieldValues);
        Collection<?> wanted = "in".equalsIgnoreCase(cp) ? (value instanceof Collection ? (Collection<?>) value
                : Arrays.asList((Object[]) value)) : Arrays.asList(value);
        boolean passes = fieldValues.stream().anyMatch(v -> wanted.stream().anyMatch(w -> same(v, w)));
        return passes && ands.stream().allMatch(filter -> filter.test(obj));
    }

    private static void collect(Object current, String[] path, int index, List<Object> out) {
        if (index == path.length) {
            out.add(current);
        } else if (current instanceof Collection) {
            ((Collection<?>) current).forEach(row -> collect(row, path, index, out));
        } else if (current instanceof DynamicObject) {
            DynamicObject obj = (DynamicObject) current;
            collect(obj.get(path[index]), path, index + 1, out);
        }
    }

    private static boolean same(Object fieldValue, Object wanted) {
        Object a = fieldValue instanceof DynamicObject ? ((DynamicObject) fieldValue).getPkValue() : fieldValue;
        Object b = wanted instanceof DynamicObject ? ((DynamicObject) wanted).getPkValue() : wanted;
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        if (a instanceof OrmLocaleValue) {
            return ((OrmLocaleValue) a).containsValue(String.valueOf(b));
        }
        return String.valueOf(a).equals(String.valueOf(b));
    }
}
