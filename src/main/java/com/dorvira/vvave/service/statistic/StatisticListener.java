/*
 * Callbacks the background tasks use to hand back results: fetch outcome, report outcome, and
 * report URLs to send.
 */
package com.dorvira.vvave.service.statistic;

public interface StatisticListener
{
    public void onExecute(int controlId, int status);

    public void onRecord(int controlId, int MessageId, int category, int action, int value, int status);

    public void onReport(int controlId, int MessageId, int category, int action, int value, String url);
}
