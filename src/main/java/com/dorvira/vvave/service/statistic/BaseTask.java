/*
 * Thread base class shared by the statistic tasks: it holds the context, the StatisticControl and
 * the listener, plus a status code that subclasses set while running and then hand to the
 * listener. Status starts at a fixed nonzero value until a subclass changes it.
 */
package com.dorvira.vvave.service.statistic;

import android.content.Context;

public class BaseTask extends Thread
{
    protected Context getContext() {
        return context;
    }

    protected StatisticControl getControl() {
        return control;
    }

    protected StatisticListener getListener() {
        return listener;
    }

    protected int getControlId() {
        return control.getId();
    }

    protected int getStatus() {
        return status;
    }

    protected void setStatus(int val) {
        this.status = val;
    }

    BaseTask(Context ctx, StatisticControl control, StatisticListener listener) {
        this.context = ctx;
        this.control = control;
        this.listener = listener;
        this.status = -2147479552;
    }

    protected Context context;
    protected StatisticControl control;
    protected StatisticListener listener;
    protected int status;
}
