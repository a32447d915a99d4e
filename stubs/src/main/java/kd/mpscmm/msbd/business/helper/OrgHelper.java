// Stand-in of the master-data module's org helper: the purchasing org (purorg) that the stored
// bos_org record references.
package kd.mpscmm.msbd.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OrgHelper {
    public static DynamicObject getOrgForFormDefObjValue(Long orgId, String entityNumber, String orgFunction, String relation) {
        DynamicObject org = BusinessDataServiceHelper.loadSingleFromCache(orgId, "bos_org");
        return org == null ? null : org.getDynamicObject("purorg");
    }
}
