package kd.pmgt.pmct.common.model;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.entity.operation.Operation;

/**
 * 预算更新的公共参数: the operation and the header values of the business bill.
 */
public class CommonBudgetUpdateParam {
    /**
     * 操作
     */
    public Operation op;
    /**
     * 操作标识
     */
    public String operation;
    public String billNo;
    public String billName;
    public DynamicObject creator;
    public Date createTime;
    public DynamicObject auditor;
    public Date auditTime;
    public Long billId;
    /**
     * 单据实体标识
     */
    public String entityNumber;
}
