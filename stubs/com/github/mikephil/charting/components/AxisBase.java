// Stand-in for MPAndroidChart's AxisBase (com.github.mikephil.charting.components): grid, axis line, labels,
// range and label formatter of one axis, as LineChart draws them.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    protected boolean mDrawGridLines = true;
    protected boolean mDrawAxisLine = true;
    protected boolean mDrawLabels = true;
    protected int mGridColor = Color.GRAY;
    protected DashPathEffect mGridDash;
    protected ValueFormatter mFormatter;
    protected Float mAxisMaximum;
    protected Float mAxisMinimum;
    protected int mLabelCount = 6;

    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }
    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }
    public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }
    public boolean isDrawAxisLineEnabled() { return mDrawAxisLine; }
    public void setDrawLabels(boolean enabled) { mDrawLabels = enabled; }
    public boolean isDrawLabelsEnabled() { return mDrawLabels; }
    public void setGridColor(int color) { mGridColor = color; }
    public int getGridColor() { return mGridColor; }
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }
    public DashPathEffect getGridDashPathEffect() { return mGridDash; }
    public void setValueFormatter(ValueFormatter f) { mFormatter = f; }
    public ValueFormatter getValueFormatter() { return mFormatter; }
    public void setAxisMaximum(float max) { mAxisMaximum = max; }
    public void setAxisMinimum(float min) { mAxisMinimum = min; }

    /** The axis range: the set bounds, else the given data bounds. */
    public float getAxisMaximum(float dataMax) { return mAxisMaximum != null ? mAxisMaximum : dataMax; }
    public float getAxisMinimum(float dataMin) { return mAxisMinimum != null ? mAxisMinimum : dataMin; }

    /**
     * The force flag is ignored and the count is not limited, whereas MPAndroidChart keeps it
     * between 2 and 25 and with force shows exactly that many labels.
     */
    public void setLabelCount(int count, boolean force) { mLabelCount = count; }
    public int getLabelCount() { return mLabelCount; }

    /** The label for a value: the formatter's text, or the value itself. */
    public String getFormattedLabel(float value) {
        return mFormatter != null ? mFormatter.getAxisLabel(value, this) : String.valueOf(value);
    }
}
