package kd.scm.pssc.opplugin.save;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class PsscReqApplyBillCloseEntryOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("billentry.srcbillid");
        e.getFieldKeys().add("billentry.srcbillentity");
        e.getFieldKeys().add("billentry.rowclosestatus");
        e.getFieldKeys().add("billentry.srcbillentryid");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {

        DynamicObject[] dataEntities = e.getDataEntities();
        Set<Long> srcBillIdSet = new HashSet<>(16);
        Set<Long> srcBillEntryIdSet = new HashSet<>(16);
        for (DynamicObject dataEntity : dataEntities) {
            DynamicObjectCollection billentry = dataEntity.getDynamicObjectCollection("billentry");
            for (DynamicObject row : billentry) {
                long srcbillid = row.getLong("srcbillid");
                String srcbillentity = row.getString("srcbillentity");
                // A zero source id means the row has no source. A row sourced from another entity
                // type is skipped.
                if (srcbillid == 0L || !StringUtils.equals(srcbillentity, dataEntity.getDataEntityType().getName()))
                    continue;
                srcBillIdSet.add(row.getLong("srcbillid"));
                // Entry ids from all bills share one set, so a source row is matched by its own id
                // alone, not by its pairing with a source bill id.
                srcBillEntryIdSet.add(row.getLong("srcbillentryid"));
            }
        }

        if (srcBillIdSet.size() > 0) {
            boolean needToSave = false;
            DynamicObject[] infos = BusinessDataServiceHelper.load("pm_requirapplybill",
                    "id,closestatus,closedate,billentry.rowclosestatus,billentry.auditoption",
                    new QFilter[] { new QFilter("id", "in", srcBillIdSet) });

            for (DynamicObject info : infos) {
                DynamicObjectCollection billEntry = info.getDynamicObjectCollection("billentry");
                boolean allClose = true;
                for (DynamicObject row : billEntry) {
                    String rowCloseStatus = row.getString("rowclosestatus");
                    String auditOption = row.getString("auditoption");
                    if (StringUtils.equals(auditOption, "2")) {
                        if (StringUtils.equals(rowCloseStatus, "A") && srcBillEntryIdSet.contains(row.getLong("id"))) {
                            row.set("rowclosestatus", "B");
                            needToSave = true;
                        }
                    }
                    // The status is re-read after the possible change above, so a row just set to
                    // B counts as closed.
                    rowCloseStatus = row.getString("rowclosestatus");
                    if (StringUtils.equals(rowCloseStatus, "A"))
                        allClose = false;
                }
                // Example: in a bill with three rows, two already B and the third A with option
                // "2" and a collected id, the third row becomes B and the bill closes. If the
                // third row had option "1", it would stay A and the bill would stay open.
                if (allClose) {
                    info.set("closestatus", "B");
                    info.set("closedate", TimeServiceHelper.now());
                }
            }
            if(needToSave)
                SaveServiceHelper.save(infos);
        }
    }
}
