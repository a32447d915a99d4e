// Stand-in of the host platform's save service: writes to MemoryStore.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.MemoryStore;

public class SaveServiceHelper {
    /** New records and rows get an id; the bills handed in are returned. */
    public static Object[] save(DynamicObject[] dataEntities) {
        for (DynamicObject bill : dataEntities) {
            MemoryStore.save(bill);
        }
        return dataEntities;
    }
}
