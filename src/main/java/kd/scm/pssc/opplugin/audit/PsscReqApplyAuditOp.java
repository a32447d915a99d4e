/*
 * Before the audit transaction runs, each entry row of every bill being audited gets a default: a
 * blank audit option becomes "1", so later audit logic finds a value on every row.
 */
package kd.scm.pssc.opplugin.audit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;

public class PsscReqApplyAuditOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Only fields declared here are loaded onto the data entities, so the audit option must be
        // listed for the loop below to read and set it.
        e.getFieldKeys().add("billtype");
        e.getFieldKeys().add("biztype");
        e.getFieldKeys().add("org");

        e.getFieldKeys().add("billentry.auditoption");
        e.getFieldKeys().add("billentry.option");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            DynamicObjectCollection billEntry = dataEntity.getDynamicObjectCollection("billentry");
            for (DynamicObject row : billEntry) {
                String auditOption = row.getString("auditoption");
                if (StringUtils.isBlank(auditOption))
                    row.set("auditoption", "1");
            }
        }
    }
}
