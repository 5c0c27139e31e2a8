// Stand-in for MPAndroidChart's MarkerView (com.github.mikephil.charting.components): a layout drawn over the
// chart at the highlighted point. Subclasses fill it in refreshContent and place it with getOffset.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class MarkerView extends RelativeLayout {
    private LineChart mChart;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setChartView(LineChart chart) { mChart = chart; }
    public LineChart getChartView() { return mChart; }

    public MPPointF getOffset() { return new MPPointF(0f, 0f); }

    /** Measures and lays the marker out for its new content. */
    public void refreshContent(Entry e, Highlight highlight) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /** Draws the marker with its top left at (posX, posY) plus the offset. */
    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF offset = getOffset();
        int save = canvas.save();
        // The offset is used as given, whereas MPAndroidChart shifts the marker to keep it inside
        // the chart.
        canvas.translate(posX + (offset != null ? offset.x : 0f), posY + (offset != null ? offset.y : 0f));
        draw(canvas);
        canvas.restoreToCount(save);
    }
}
