// Stand-in for the statistics SDK's OptionBean (com.cs.statistic.beans): an upload option (type, value).
package com.cs.statistic.beans;

public class OptionBean {
    public final int type;
    public final boolean value;

    public OptionBean(int type, boolean value) {
        this.type = type;
        this.value = value;
    }
}
