// Stand-in for the host platform's amount field (kd.bos, not available here). Option "currency"
// names the field that holds its currency ("currency" by default).
package kd.bos.entity.property;

public class AmountProp extends DecimalProp {
    public String getControlPropName() {
        String currency = options.getString("currency");
        return currency == null ? "currency" : currency;
    }
}
