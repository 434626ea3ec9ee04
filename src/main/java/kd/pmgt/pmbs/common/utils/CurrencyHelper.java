/*
 * Reads a currency's price precision and amount precision as ints from its priceprecision and
 * amtprecision fields.
 */
package kd.pmgt.pmbs.common.utils;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 币别精度.
 */
public class CurrencyHelper {
    /**
     * 单价精度
     */
    public static int getPriceAccuracy(DynamicObject currency) {
        return currency.getInt("priceprecision");
    }

    /**
     * 金额精度
     */
    public static int getAmountAccuracy(DynamicObject currency) {
        return currency.getInt("amtprecision");
    }
}
