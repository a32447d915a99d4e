// Stand-in of the host platform's bill-flow tracker: finds downstream bills in MemoryStore by their
// rows' srcbillentity and srcbillid.
package kd.bos.servicehelper.botp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MemoryStore;

public class BFTrackerServiceHelper {
    /** Target entity -> ids of the bills whose rows were made from the given bills. */
    public static Map<String, HashSet<Long>> findTargetBills(String entityName, Long[] billIds) {
        Map<String, HashSet<Long>> targets = new HashMap<>();
        for (String target : MemoryStore.entities()) {
            for (DynamicObject bill : MemoryStore.load(target, null)) {
                for (String name : bill.getPropertyNames()) {
                    QFilter fromSource = new QFilter(name + ".srcbillentity", "=", entityName)
                            .and(name + ".srcbillid", "in", Arrays.asList(billIds));
                    if (fromSource.matches(bill)) {
                        targets.computeIfAbsent(target, key -> new HashSet<>()).add(bill.getLong("id"));
                    }
                }
            }
        }
        return targets;
    }
}
