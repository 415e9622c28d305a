// Stand-in for MPAndroidChart's pie data set: the slices and the colours they are painted in.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    private final List<PieEntry> entries;
    private final String label;
    private final List<Integer> colors = new ArrayList<Integer>();
    private float sliceSpace;
    private float selectionShift;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<PieEntry>();
        this.label = label;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public void setColors(List<Integer> list) {
        colors.clear();
        if (list != null) {
            colors.addAll(list);
        }
    }

    /** The colour of the slice at index, starting over when there are more slices than colours. */
    public int getColor(int index) {
        if (colors.isEmpty()) {
            return ColorTemplate.getHoloBlue();
        }
        return colors.get(index % colors.size());
    }

    public void setSliceSpace(float space) {
        sliceSpace = space;
    }

    public void setSelectionShift(float shift) {
        selectionShift = shift;
    }
}
