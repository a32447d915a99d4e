/*
 * Stamps every bill in the operation with the current user as last updater and the current time as
 * last update time, inside the operation transaction. Both fields are registered when properties
 * are prepared, so they are loaded on the bills before the transaction sets them.
 */
package kd.scm.pssc.opplugin;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;

public class PsscBillCommonOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        //重写此方法时，要调用父类的onPreparePropertys，否在会影响平台的表单插件处理逻辑
        super.onPreparePropertys(e);
        //事务前添加的字段事务后也需要使用时，需要在onPreparePropertys事件添加字段，否在事务后拿不到该字段数据
        e.getFieldKeys().add("lastupdateuser");
        e.getFieldKeys().add("lastupdatetime");
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        //获取单据数据
        DynamicObject[] objs = e.getDataEntities();
        // The current user is loaded once from cache as a bos_user object, and that same object is
        // set on every bill in the batch.
        DynamicObject userObj = BusinessDataServiceHelper.loadSingleFromCache(RequestContext.get().getCurrUserId(), "bos_user"); //当前操作人
        for (DynamicObject obj : objs) {
            obj.set("lastupdateuser", userObj);//最后更新人
            // now() is called once per bill, so bills in one batch can get slightly different
            // times.
            obj.set("lastupdatetime", TimeServiceHelper.now());//最后更新时间
        }
    }
}
