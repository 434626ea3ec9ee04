// Stand-in for the host platform's bill status (kd.bos, not available here): C is audited.
package kd.bos.entity.validate;

public enum BillStatus {
    C
}
