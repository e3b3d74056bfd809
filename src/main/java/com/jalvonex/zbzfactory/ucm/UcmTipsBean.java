package com.jalvonex.zbzfactory.ucm;

/**
 * Posted on the EventBus to show or hide the "new" badge of one widget, named by its class's
 * simple name.
 */
public class UcmTipsBean {
    private String widget_name;
    private boolean show;

    public String getWidget_name() {
        return widget_name;
    }

    public void setWidget_name(String widget_name) {
        this.widget_name = widget_name;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
