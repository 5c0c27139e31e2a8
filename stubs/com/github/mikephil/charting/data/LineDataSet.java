// Stand-in for MPAndroidChart's LineDataSet (com.github.mikephil.charting.data): the points of one line and how
// LineChart draws them (colour, width, circles, curve mode).
package com.github.mikephil.charting.data;

import android.graphics.Color;
import java.util.List;

public class LineDataSet {
    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    private final List<Entry> mEntries;
    private final String mLabel;
    private Mode mMode = Mode.LINEAR;
    private int mColor = Color.rgb(140, 234, 255);
    private float mLineWidth = 2.5f;
    private float mCircleRadius = 8f;
    private float mCircleHoleRadius = 4f;
    private int mCircleColor = Color.rgb(140, 234, 255);
    private int mCircleHoleColor = Color.WHITE;
    private boolean mDrawValues = true;
    private float mYMin;
    private float mYMax;

    public LineDataSet(List<Entry> entries, String label) {
        mEntries = entries;
        mLabel = label;
        notifyDataSetChanged();
    }

    /** Recomputes the y range after the entries changed. */
    public void notifyDataSetChanged() {
        mYMin = Float.MAX_VALUE;
        mYMax = -Float.MAX_VALUE;
        for (Entry e : mEntries) {
            mYMin = Math.min(mYMin, e.getY());
            mYMax = Math.max(mYMax, e.getY());
        }
    }

    public List<Entry> getEntries() { return mEntries; }
    public String getLabel() { return mLabel; }
    public float getYMin() { return mYMin; }
    public float getYMax() { return mYMax; }
    public void setMode(Mode mode) { mMode = mode; }
    public Mode getMode() { return mMode; }
    public void setColor(int color) { mColor = color; }
    public int getColor() { return mColor; }
    /**
     * MPAndroidChart clamps the width to 0-10 and converts it from dp to pixels; this stub stores
     * the value as given.
     */
    public void setLineWidth(float width) { mLineWidth = width; }
    public float getLineWidth() { return mLineWidth; }
    /**
     * MPAndroidChart ignores radii below 1 and converts from dp to pixels; this stub keeps any
     * value.
     */
    public void setCircleRadius(float radius) { mCircleRadius = radius; }
    public float getCircleRadius() { return mCircleRadius; }
    public void setCircleHoleRadius(float radius) { mCircleHoleRadius = radius; }
    public float getCircleHoleRadius() { return mCircleHoleRadius; }
    public void setCircleColor(int color) { mCircleColor = color; }
    public int getCircleColor() { return mCircleColor; }
    public void setCircleHoleColor(int color) { mCircleHoleColor = color; }
    public int getCircleHoleColor() { return mCircleHoleColor; }
    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }
    public boolean isDrawValuesEnabled() { return mDrawValues; }
}
