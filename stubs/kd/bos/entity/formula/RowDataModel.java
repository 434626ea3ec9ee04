// Stand-in for the host platform's formula row model (kd.bos, not available here). The stand-in
// reads a formula's variables from the active row of its ExpressionParameter, so it keeps nothing.
package kd.bos.entity.formula;

import kd.bos.entity.MainEntityType;

public class RowDataModel {
    public RowDataModel(String entityName, MainEntityType mainType) {
    }
}
