// Stand-in for MPAndroidChart's value formatter: turns a value into the text drawn for it.
package com.github.mikephil.charting.formatter;

public interface IValueFormatter {

    String getFormattedValue(float value);
}
