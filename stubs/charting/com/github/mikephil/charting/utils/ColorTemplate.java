// Stand-in for MPAndroidChart's colour templates: a few ready palettes for slices.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    public static final int[] VORDIPLOM_COLORS = {
            0xFF9CCC65, 0xFFFFEE58, 0xFFFFB74D, 0xFF4FC3F7, 0xFFF06292
    };
    public static final int[] JOYFUL_COLORS = {
            0xFFEF5350, 0xFFFFA726, 0xFFFFCA28, 0xFF66BB6A, 0xFF42A5F5
    };
    public static final int[] COLORFUL_COLORS = {
            0xFFC62828, 0xFF2E7D32, 0xFF1565C0, 0xFFF9A825, 0xFF6A1B9A
    };
    public static final int[] LIBERTY_COLORS = {
            0xFFB2DFDB, 0xFF80CBC4, 0xFF4DB6AC, 0xFF00897B, 0xFF00695C
    };
    public static final int[] PASTEL_COLORS = {
            0xFFB39DDB, 0xFF90CAF9, 0xFFA5D6A7, 0xFFFFF59D, 0xFFFFCC80
    };

    private ColorTemplate() {
    }

    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
