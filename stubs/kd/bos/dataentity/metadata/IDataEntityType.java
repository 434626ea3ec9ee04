// Stand-in for the host platform's data entity type interface (kd.bos, not available here).
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
    String getName();

    IDataEntityType getParent();
}
