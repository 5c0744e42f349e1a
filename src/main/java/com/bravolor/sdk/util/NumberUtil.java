package com.bravolor.sdk.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtil {

    /**
     * The value rounded half-up to the given count of decimals, e.g. (2.45, 1) gives "2.5".
     */
    public static String decimalPointStr(double value, int scale) {
        return new BigDecimal(String.valueOf(value)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }
}
