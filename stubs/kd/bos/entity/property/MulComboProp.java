// Stand-in for the host platform's field type of the same name (kd.bos, not available here).
package kd.bos.entity.property;

public class MulComboProp extends ComboProp {
}
