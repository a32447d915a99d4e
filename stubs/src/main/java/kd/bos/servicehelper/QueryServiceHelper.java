// Stand-in of the host platform's query service: reads the records of MemoryStore.
package kd.bos.servicehelper;

import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static boolean exists(String entityName, QFilter[] filters) {
        return MemoryStore.load(entityName, filters).length > 0;
    }
}
