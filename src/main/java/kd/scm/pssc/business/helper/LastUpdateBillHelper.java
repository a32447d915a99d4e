/*
 * Supplies the current operator as a cached bos_user record and the current time from the platform
 * time service, for stamping last-updater fields.
 */
package kd.scm.pssc.business.helper;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;

/**
 * 最后更新人、最后更新时间
 */
public class LastUpdateBillHelper {
    /**
     * 当前操作人（bos_user）
     */
    public static DynamicObject getCurrentUserId() {
        // Returns the user record itself, not its id.
        return BusinessDataServiceHelper.loadSingleFromCache(RequestContext.get().getCurrUserId(), "bos_user");
    }

    public static Date getCurrentDate() {
        return TimeServiceHelper.now();
    }
}
