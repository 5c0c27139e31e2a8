// Stand-in for MPAndroidChart's Description (com.github.mikephil.charting.components): the chart's caption; the
// stand-in draws none, it keeps the switch.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
