// Stand-in for MPAndroidChart's Utils (com.github.mikephil.charting.utils): number formatting for labels.
package com.github.mikephil.charting.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class Utils {
    private Utils() {}

    /** The number rounded to digitCount decimals, with ',' between thousands when sepThousands. */
    public static String formatNumber(float number, int digitCount, boolean sepThousands) {
        StringBuilder pattern = new StringBuilder(sepThousands ? "#,##0" : "0");
        if (digitCount > 0) {
            pattern.append('.');
            for (int i = 0; i < digitCount; i++) pattern.append('0');
        }
        return new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.US)).format(number);
    }
}
