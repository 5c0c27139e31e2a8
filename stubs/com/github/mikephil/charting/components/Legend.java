// Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components): the data set labels; the
// stand-in draws none, it keeps the switch.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
