// Stand-in for MPAndroidChart's LineData (com.github.mikephil.charting.data): the line data sets of a chart and
// their joint range.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class LineData {
    private final List<LineDataSet> mDataSets;
    private float mYMin, mYMax, mXMin, mXMax;

    public LineData(LineDataSet... dataSets) {
        mDataSets = Arrays.asList(dataSets);
        notifyDataChanged();
    }

    /** Recomputes the joint x and y range of all sets. */
    public void notifyDataChanged() {
        mYMin = Float.MAX_VALUE; mYMax = -Float.MAX_VALUE;
        mXMin = Float.MAX_VALUE; mXMax = -Float.MAX_VALUE;
        for (LineDataSet set : mDataSets) {
            for (Entry e : set.getEntries()) {
                mYMin = Math.min(mYMin, e.getY()); mYMax = Math.max(mYMax, e.getY());
                mXMin = Math.min(mXMin, e.getX()); mXMax = Math.max(mXMax, e.getX());
            }
        }
    }

    public LineDataSet getDataSetByIndex(int index) { return mDataSets.get(index); }
    public int getDataSetCount() { return mDataSets.size(); }
    public float getYMin() { return mYMin; }
    public float getYMax() { return mYMax; }
    public float getXMin() { return mXMin; }
    public float getXMax() { return mXMax; }
}
