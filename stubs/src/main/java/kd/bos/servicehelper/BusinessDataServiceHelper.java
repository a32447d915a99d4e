// Stand-in of the host platform's data service: reads the records of MemoryStore.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    /** Every field is loaded; a null filter array loads every record of the entity. */
    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
        return MemoryStore.load(entityName, filters);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        DynamicObject[] found = MemoryStore.load(entityName, new QFilter("id", "=", pk).toArray());
        return found.length == 0 ? null : found[0];
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }
}
