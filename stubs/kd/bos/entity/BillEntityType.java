// Stand-in for the host platform's bill entity type (kd.bos, not available here).
package kd.bos.entity;

public class BillEntityType extends MainEntityType {
    public BillEntityType(String name) {
        super(name);
    }
}
