// Stand-in of the host platform's operation run. The plug-ins and validators bound to entity.key
// in operation-bindings.properties run in the host's order on the bills handed in; the bills are
// then saved to (or, for delete, removed from) MemoryStore. A throw restores the store as it was.
package kd.bos.servicehelper.operation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MemoryStore;

public class OperationServiceHelper {
    private static final Log log = LogFactory.getLog(OperationServiceHelper.class);
    /**
     * Here an operation's plug-ins and validators are read from this classpath properties file,
     * while the platform takes them from the operation's settings in the entity's metadata.
     */
    private static final String BINDINGS = "operation-bindings.properties";

    /** The standard change of an operation key: field and value. */
    private static final Map<String, String[]> STANDARD_CHANGES = new HashMap<>();

    static {
        // These fixed field values stand in for the status change that the platform applies per
        // operation as set in the entity's metadata, so in this stub any other key changes no
        // field.
        STANDARD_CHANGES.put("submit", new String[] {"billstatus", "B"});
        STANDARD_CHANGES.put("audit", new String[] {"billstatus", "C"});
        STANDARD_CHANGES.put("unaudit", new String[] {"billstatus", "A"});
        STANDARD_CHANGES.put("bizclose", new String[] {"closestatus", "B"});
        STANDARD_CHANGES.put("bizunclose", new String[] {"closestatus", "A"});
        STANDARD_CHANGES.put("cancel", new String[] {"cancelstatus", "B"});
        STANDARD_CHANGES.put("enable", new String[] {"enable", "1"});
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
            OperateOption option) {
        OperateOption runOption = option == null ? OperateOption.create() : option;
        OperationResult result = new OperationResult();
        List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        for (Object bound : bound(entityNumber, operationKey)) {
            if (bound instanceof AbstractValidator) {
                validators.addValidator((AbstractValidator) bound);
            } else {
                AbstractOperationServicePlugIn plugIn = (AbstractOperationServicePlugIn) bound;
                plugIn.initialize(runOption, result);
                plugIns.add(plugIn);
            }
        }
        Map<String, Map<Long, DynamicObject>> before = MemoryStore.snapshot();
        DynamicObject[] bills = dataEntities;
        try {
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.onPreparePropertys(new PreparePropertysEventArgs());
                plugIn.onAddValidators(validators);
            }
            bills = validate(entityNumber, operationKey, runOption, bills, validators.getValidators(), result);
            if (bills.length == 0) {
                return finish(entityNumber, operationKey, result, dataEntities.length == 0);
            }
            BeforeOperationArgs beforeArgs = new BeforeOperationArgs(operationKey, bills);
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.beforeExecuteOperationTransaction(beforeArgs);
                if (beforeArgs.isCancel()) {
                    return finish(entityNumber, operationKey, result, false);
                }
            }
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.beginOperationTransaction(new BeginOperationTransactionArgs(operationKey, bills));
            }
            String[] change = STANDARD_CHANGES.get(operationKey);
            for (DynamicObject bill : bills) {
                if (change != null) {
                    bill.set(change[0], change[1]);
                }
                if ("delete".equals(operationKey)) {
                    MemoryStore.delete(bill);
                } else {
                    MemoryStore.save(bill);
                }
                result.getSuccessPkIds().add(bill.getPkValue());
            }
            for (AbstractOperationServicePlugIn plugIn : plugIns) {
                plugIn.endOperationTransaction(new EndOperationTransactionArgs(operationKey, bills));
            }
        } catch (RuntimeException e) {
            MemoryStore.restore(before);
            result.getSuccessPkIds().clear();
            OperateErrorInfo info = new OperateErrorInfo();
            info.setMessage(String.valueOf(e.getMessage()));
            result.addErrorInfo(info);
            return finish(entityNumber, operationKey, result, false);
        }
        for (AbstractOperationServicePlugIn plugIn : plugIns) {
            plugIn.afterExecuteOperationTransaction(new AfterOperationArgs(operationKey, bills));
        }
        return finish(entityNumber, operationKey, result, result.getSuccessPkIds().size() == dataEntities.length);
    }

    /** Runs every validator on the bills that no error has stopped yet and returns those left. */
    private static DynamicObject[] validate(String entityNumber, String operationKey, OperateOption option, DynamicObject[] bills,
            List<AbstractValidator> validators, OperationResult result) {
        List<ExtendedDataEntity> passing = new ArrayList<>();
        for (DynamicObject bill : bills) {
            passing.add(new ExtendedDataEntity(bill));
        }
        for (AbstractValidator validator : validators) {
            validator.initialize(entityNumber, operationKey, option, passing.toArray(new ExtendedDataEntity[0]));
            validator.preparePropertys();
            validator.validate();
            for (int i = 0; i < validator.getMessages().size(); i++) {
                OperateErrorInfo message = validator.getMessages().get(i);
                result.addErrorInfo(message);
                if (message.getLevel() == ErrorLevel.Error) {
                    passing.remove(validator.getMessageBills().get(i));
                }
            }
        }
        List<DynamicObject> left = new ArrayList<>();
        for (ExtendedDataEntity bill : passing) {
            left.add(bill.getDataEntity());
        }
        return left.toArray(new DynamicObject[0]);
    }

    private static OperationResult finish(String entityNumber, String operationKey, OperationResult result, boolean success) {
        result.setSuccess(success);
        log.info("operation {}.{}: {}", entityNumber, operationKey, result);
        return result;
    }

    /** New instances of the classes bound to entity.key, in their order. */
    private static List<Object> bound(String entityNumber, String operationKey) {
        Properties bindings = new Properties();
        try (InputStream in = OperationServiceHelper.class.getClassLoader().getResourceAsStream(BINDINGS)) {
            bindings.load(in);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("cannot read " + BINDINGS, e);
        }
        List<Object> instances = new ArrayList<>();
        String classes = bindings.getProperty(entityNumber + "." + operationKey, "");
        for (String name : Arrays.asList(classes.split(","))) {
            if (!name.trim().isEmpty()) {
                try {
                    instances.add(TypesContainer.createInstance(Class.forName(name.trim())));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("bound class not found: " + name, e);
                }
            }
        }
        return instances;
    }
}
