// Stand-in for the host platform's formula row model (kd.bos, not available here).
package kd.bos.entity.formula;

import kd.bos.entity.MainEntityType;

public class RowDataModel {
    private final String entityName;
    private final MainEntityType mainType;

    public RowDataModel(String entityName, MainEntityType mainType) {
        this.entityName = entityName;
        this.mainType = mainType;
    }

    public String getEntityName() {
        return entityName;
    }

    public MainEntityType getMainType() {
        return mainType;
    }
}
