// Stand-in of the host platform's database: entity -> records, held in memory.
// Saving gives new records and rows an id and stores copies; loading returns copies.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class MemoryStore {
    private static final AtomicLong NEXT_ID = new AtomicLong(100001L);
    private static Map<String, Map<Long, DynamicObject>> tables = new HashMap<>();

    private MemoryStore() {
    }

    public static synchronized DynamicObject[] load(String entity, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject record : table(entity).values()) {
            if (QFilter.matchesAll(record, filters)) {
                found.add(record.copy());
            }
        }
        return found.toArray(new DynamicObject[0]);
    }

    public static synchronized List<String> entities() {
        return new ArrayList<>(tables.keySet());
    }

    public static synchronized void save(DynamicObject record) {
        giveIds(record);
        table(record.getDataEntityType().getName()).put(id(record), record.copy());
    }

    public static synchronized void delete(DynamicObject record) {
        table(record.getDataEntityType().getName()).remove(id(record));
    }

    /** A copy of every record, for restore. */
    public static synchronized Map<String, Map<Long, DynamicObject>> snapshot() {
        Map<String, Map<Long, DynamicObject>> copy = new HashMap<>();
        for (Map.Entry<String, Map<Long, DynamicObject>> table : tables.entrySet()) {
            Map<Long, DynamicObject> records = new LinkedHashMap<>();
            table.getValue().forEach((id, record) -> records.put(id, record.copy()));
            copy.put(table.getKey(), records);
        }
        return copy;
    }

    public static synchronized void restore(Map<String, Map<Long, DynamicObject>> snapshot) {
        tables = snapshot;
    }

    public static synchronized void clear() {
        tables = new HashMap<>();
    }

    private static Map<Long, DynamicObject> table(String entity) {
        return tables.computeIfAbsent(entity, name -> new LinkedHashMap<>());
    }

    private static long id(DynamicObject record) {
        return record.getLong("id");
    }

    private static void giveIds(DynamicObject record) {
        if (id(record) == 0L) {
            record.set("id", NEXT_ID.getAndIncrement());
        }
        for (String name : record.getPropertyNames()) {
            Object value = record.get(name);
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    giveIds(row);
                }
            }
        }
    }
}
