// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting.charts): draws the given line data with
// the left-axis grid and labels, the x labels, circles at the points, and the marker at a tapped point. No
// zooming or dragging; the right axis, legend and description are not drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import java.util.List;

public class LineChart extends View {
    private final Description mDescription = new Description();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData mData;
    private MarkerView mMarker;
    private Highlight mHighlight;
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom = false;
    private boolean mDrawGridBackground = false;

    public LineChart(Context context) { super(context); }
    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public Description getDescription() { return mDescription; }
    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public Legend getLegend() { return mLegend; }
    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }
    /**
     * These four flags are only stored and never read here, whereas MPAndroidChart's LineChart
     * uses them for dragging, scaling, pinch zoom and a filled grid background.
     */
    public void setDragEnabled(boolean enabled) { mDragEnabled = enabled; }
    public void setScaleEnabled(boolean enabled) { mScaleEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { mPinchZoom = enabled; }
    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }
    public void setMarker(MarkerView marker) { mMarker = marker; }
    public LineData getData() { return mData; }

    public void setData(LineData data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
        if (mData != null) mData.notifyDataChanged();
        invalidate();
    }

    private float dp(float v) { return v * getResources().getDisplayMetrics().density; }
    private float left() { return getPaddingLeft() + (mAxisLeft.isEnabled() ? dp(40) : dp(8)); }
    private float right() { return getWidth() - getPaddingRight() - dp(20); }
    private float top() { return getPaddingTop() + dp(12); }
    private float bottom() { return getHeight() - getPaddingBottom() - (mXAxis.isEnabled() ? dp(24) : dp(8)); }
    private float yMin() { return mAxisLeft.getAxisMinimum(mData.getYMin()); }
    private float yMax() { float max = mAxisLeft.getAxisMaximum(mData.getYMax()); return max > yMin() ? max : yMin() + 1; }
    private float xMax() { return mData.getXMax() > mData.getXMin() ? mData.getXMax() : mData.getXMin() + 1; }

    private float toX(float x) { return left() + (x - mData.getXMin()) / (xMax() - mData.getXMin()) * (right() - left()); }
    private float toY(float y) { return bottom() - (y - yMin()) / (yMax() - yMin()) * (bottom() - top()); }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this draws nothing, while MPAndroidChart's LineChart draws its no-data
        // text.
        if (mData == null || mData.getDataSetCount() == 0 || mData.getXMin() > mData.getXMax()) return;
        drawLeftAxis(canvas);
        drawXAxis(canvas);
        for (int i = 0; i < mData.getDataSetCount(); i++) drawDataSet(canvas, mData.getDataSetByIndex(i));
        if (mMarker != null && mHighlight != null) mMarker.draw(canvas, toX(mHighlight.getX()), toY(mHighlight.getY()));
    }

    private void textPaint(AxisBase axis, Paint.Align align) {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setColor(axis.getTextColor());
        mPaint.setTextSize(dp(axis.getTextSize()));
        mPaint.setTextAlign(align);
    }

    private void linePaint(int color, float width) {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(width);
    }

    private void drawLeftAxis(Canvas canvas) {
        if (!mAxisLeft.isEnabled()) return;
        int count = Math.max(2, mAxisLeft.getLabelCount());
        for (int i = 0; i < count; i++) {
            float value = yMin() + (yMax() - yMin()) * i / (count - 1);
            float y = toY(value);
            if (mAxisLeft.isDrawGridLinesEnabled()) {
                linePaint(mAxisLeft.getGridColor(), dp(0.5f));
                mPaint.setPathEffect(mAxisLeft.getGridDashPathEffect());
                canvas.drawLine(left(), y, right(), y, mPaint);
            }
            if (mAxisLeft.isDrawLabelsEnabled()) {
                textPaint(mAxisLeft, Paint.Align.RIGHT);
                canvas.drawText(mAxisLeft.getFormattedLabel(value), left() - dp(4), y + dp(3), mPaint);
            }
        }
        if (mAxisLeft.isDrawAxisLineEnabled()) {
            linePaint(mAxisLeft.getGridColor(), dp(1));
            canvas.drawLine(left(), top(), left(), bottom(), mPaint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled()) return;
        boolean atTop = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float axisY = atTop ? top() : bottom();
        // X labels and grid lines sit only at the first set's entries, whereas MPAndroidChart
        // spaces them by the axis label count.
        for (Entry e : mData.getDataSetByIndex(0).getEntries()) {
            float x = toX(e.getX());
            if (mXAxis.isDrawGridLinesEnabled()) {
                linePaint(mXAxis.getGridColor(), dp(0.5f));
                canvas.drawLine(x, top(), x, bottom(), mPaint);
            }
            if (mXAxis.isDrawLabelsEnabled()) {
                textPaint(mXAxis, Paint.Align.CENTER);
                canvas.drawText(mXAxis.getFormattedLabel(e.getX()), x, atTop ? axisY - dp(4) : axisY + dp(16), mPaint);
            }
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            linePaint(mXAxis.getGridColor(), dp(1));
            canvas.drawLine(left(), axisY, right(), axisY, mPaint);
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set) {
        List<Entry> entries = set.getEntries();
        if (entries.isEmpty()) return;
        // Both bezier modes draw the same midpoint curve here, whereas MPAndroidChart computes
        // them differently and applies the cubic intensity.
        boolean curved = set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER || set.getMode() == LineDataSet.Mode.CUBIC_BEZIER;
        Path path = new Path();
        float px = toX(entries.get(0).getX()), py = toY(entries.get(0).getY());
        path.moveTo(px, py);
        for (int i = 1; i < entries.size(); i++) {
            float x = toX(entries.get(i).getX()), y = toY(entries.get(i).getY());
            if (curved) {
                float mid = (px + x) / 2;
                path.cubicTo(mid, py, mid, y, x, y);
            } else if (set.getMode() == LineDataSet.Mode.STEPPED) {
                path.lineTo(x, py);
                path.lineTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            px = x;
            py = y;
        }
        linePaint(set.getColor(), dp(set.getLineWidth()));
        canvas.drawPath(path, mPaint);
        for (Entry e : entries) {
            float x = toX(e.getX()), y = toY(e.getY());
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, dp(set.getCircleRadius()), mPaint);
            mPaint.setColor(set.getCircleHoleColor());
            canvas.drawCircle(x, y, dp(set.getCircleHoleRadius()), mPaint);
            if (set.isDrawValuesEnabled()) {
                mPaint.setColor(set.getColor());
                mPaint.setTextSize(dp(9));
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(String.valueOf(e.getY()), x, y - dp(set.getCircleRadius() + 2), mPaint);
            }
        }
    }

    /** A tap highlights the point nearest in x of the first data set and shows the marker there. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null || mData.getDataSetCount() == 0) return false;
        // Any gesture ending in ACTION_UP counts as a tap here, whereas MPAndroidChart highlights
        // only on a single tap, not after a drag.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Entry nearest = null;
            for (Entry e : mData.getDataSetByIndex(0).getEntries()) {
                if (nearest == null || Math.abs(toX(e.getX()) - event.getX()) < Math.abs(toX(nearest.getX()) - event.getX())) {
                    nearest = e;
                }
            }
            if (nearest != null) {
                mHighlight = new Highlight(nearest.getX(), nearest.getY(), 0);
                if (mMarker != null) mMarker.refreshContent(nearest, mHighlight);
                invalidate();
            }
        }
        return true;
    }
}
