package kd.pmgt.pmct.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.pmgt.pmbs.common.utils.CurrencyHelper;

/**
 * 金额按币别格式化.
 */
public class CurrencyFormatUtil {
    /**
     * The amount as plain text at the currency's amount precision, rounded half up; without a
     * currency, as given.
     */
    public static String getAfterFormatString(DynamicObject currency, Object value) {
        BigDecimal amount = new BigDecimal(value.toString());
        if (currency == null) {
            return amount.toPlainString();
        }
        return amount.setScale(CurrencyHelper.getAmountAccuracy(currency), RoundingMode.HALF_UP).toPlainString();
    }
}
