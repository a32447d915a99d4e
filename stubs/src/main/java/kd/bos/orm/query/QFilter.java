// Stand-in of the host platform's query filter, matched against the records held in memory.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Matches records held in memory by comparing their values as text, where the platform's QFilter
 * is turned into a query on the database.
 */
public class QFilter {
    private final String property;
    private final String compare;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    /** compare is one of =, !=, in, not in. */
    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(String property, String compare, Object value) {
        return and(new QFilter(property, compare, value));
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** A property of an entry (entry.field) matches when any row matches. */
    public boolean matches(DynamicObject record) {
        List<Object> found = new ArrayList<>();
        values(record, property.split("\\."), 0, found);
        boolean matched = false;
        for (Object one : found) {
            matched |= matchesOne(key(one));
        }
        for (QFilter and : ands) {
            matched &= and.matches(record);
        }
        return matched;
    }

    public static boolean matchesAll(DynamicObject record, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.matches(record)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean matchesOne(String found) {
        switch (compare) {
            case "=":
                return Objects.equals(found, key(value));
            case "!=":
                return !Objects.equals(found, key(value));
            case "in":
                return valueKeys().contains(found);
            case "not in":
                return !valueKeys().contains(found);
            default:
                // Any other comparison throws here, while the platform's QFilter also takes others
                // such as > and like.
                throw new IllegalArgumentException("unsupported compare: " + compare);
        }
    }

    private List<String> valueKeys() {
        Collection<?> items = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
        List<String> keys = new ArrayList<>();
        for (Object item : items) {
            keys.add(key(item));
        }
        return keys;
    }

    private static void values(Object current, String[] path, int index, List<Object> out) {
        if (current instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) current) {
                values(row, path, index, out);
            }
        } else if (index == path.length) {
            out.add(current);
        } else if (current instanceof DynamicObject) {
            values(((DynamicObject) current).get(path[index]), path, index + 1, out);
        }
    }

    /** Values compare by text; a referenced object by its id, a number by its value. */
    private static String key(Object value) {
        if (value instanceof DynamicObject) {
            return key(((DynamicObject) value).getPkValue());
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        return value instanceof Number ? String.valueOf(((Number) value).longValue()) : value == null ? null : value.toString();
    }
}
