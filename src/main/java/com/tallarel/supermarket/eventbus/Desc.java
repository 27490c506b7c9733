/*
 * Plain mutable data holder that pairs a description string with a tab name; both values start as
 * the constructor arguments and can be replaced through the setters.
 */
package com.tallarel.supermarket.eventbus;

public class Desc {
    private String desc;
    private String tabName;

    public Desc(String desc, String tabName) {
        super();
        this.desc = desc;
        this.tabName = tabName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }
}
