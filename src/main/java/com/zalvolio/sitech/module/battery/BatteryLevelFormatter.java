/*
 * Chart value formatter that names only three levels: exactly 0, 66 and 99 map to the first three
 * labels, and any other value yields an empty string.
 */
package com.zalvolio.sitech.module.battery;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class BatteryLevelFormatter extends ValueFormatter {
    private String[] labels;

    public BatteryLevelFormatter(String[] labels) {
        this.labels = labels;
    }

    @Override
    public String getFormattedValue(float value) {
        try {
            if (value == 0) {
                return labels[0];
            } else if (value == 66) {
                return labels[1];
            } else if (value == 99) {
                return labels[2];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
