/*
 * Shared test setup. Before each test, it clears the in-memory store and the fixed time, then
 * saves a user and makes it the current request user. Helpers build records and entry rows from
 * name and value pairs and save them. Others run a named operation on bills, reload stored records
 * and gather result messages.
 */
package jobs;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MemoryStore;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Records saved through the host stand-in, and operations run as the host runs them. */
abstract class OperationTestBase {
    DynamicObject user;

    @BeforeEach
    void newStore() {
        MemoryStore.clear();
        TimeServiceHelper.setNow(null);
        user = save(record("bos_user", "name", "tester"));
        // Tests compare stamped user fields against this user's id.
        RequestContext.get().setCurrUserId(user.getLong("id"));
    }

    static DynamicObject record(String entity, Object... namesAndValues) {
        return fill(new DynamicObject(entity), namesAndValues);
    }

    static DynamicObject row(DynamicObject bill, String entry, Object... namesAndValues) {
        return fill(bill.getDynamicObjectCollection(entry).addNew(), namesAndValues);
    }

    private static DynamicObject fill(DynamicObject object, Object... namesAndValues) {
        // Arguments alternate name then value, so their count must be even.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            object.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return object;
    }

    static DynamicObject save(DynamicObject record) {
        SaveServiceHelper.save(new DynamicObject[] {record});
        return record;
    }

    static OperationResult run(String key, DynamicObject... bills) {
        // The entity name comes from the first bill, so every bill passed must be of that entity.
        return OperationServiceHelper.executeOperate(key, bills[0].getDataEntityType().getName(), bills, null);
    }

    /** The record as stored now, or null. */
    static DynamicObject stored(DynamicObject record) {
        // Reloads by primary key, so a record that was never saved or was deleted gives null; the
        // refused-save and delete tests rely on this.
        return BusinessDataServiceHelper.loadSingleFromCache(record.getPkValue(), record.getDataEntityType().getName());
    }

    static List<String> messages(OperationResult result) {
        List<String> messages = new ArrayList<>();
        // Error and validation messages are gathered alike, including warnings on a successful
        // result.
        for (OperateErrorInfo info : result.getAllErrorOrValidateInfo()) {
            messages.add(info.getMessage());
        }
        return messages;
    }
}
