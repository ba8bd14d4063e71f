/*
 * Sends one report URL on its own thread and passes the outcome to the listener's onRecord,
 * together with the message id, category, action and value the task was built with. Only the HTTP
 * response code is read; the body is ignored.
 */
package com.dorvira.vvave.service.statistic;

import android.content.Context;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class ReportTask extends BaseTask {
    @Override
    public void run() {
        sendRequest();

        getListener().onRecord(getControlId(), eventId, eventType, eventValue, eventExtra, getStatus());
    }

    private void sendRequest() {
        // The initial in-progress code remains unless the server answers 200, so onRecord gets a
        // nonzero status for any other reply or failure.
        setStatus(-2147479551);
        try {
            URL actionUrl = new URL(url);
            URLConnection urlConnection = actionUrl.openConnection();
            if ( urlConnection != null ) {
                ((HttpURLConnection) urlConnection).setConnectTimeout(2000);
                urlConnection.setUseCaches(false);
                try {
                    if ( HttpURLConnection.HTTP_OK == ((HttpURLConnection) urlConnection).getResponseCode() ) {
                        setStatus(0);
                    }
                } finally {
                    ((HttpURLConnection) urlConnection).disconnect();
                }
            }
        } catch ( RuntimeException e ) {
            setStatus(-2147475453);
            Log.d(TAG, e.toString());
        } catch ( Exception e ) {
            setStatus(-2147475456);
            Log.d(TAG, e.toString());
        }
    }

    public ReportTask(Context ctx, StatisticControl control, StatisticListener listener,
                      int messageId, int category, int action, int value, String url) {
        super(ctx, control, listener);
        this.eventId = messageId;
        this.eventType = category;
        this.eventValue = action;
        this.eventExtra = value;
        this.url = url;
    }

    /**
     * The field names do not match the constructor arguments: eventType holds the category,
     * eventValue the action and eventExtra the value.
     */
    private int eventId;
    private int eventType;
    private int eventValue;
    private int eventExtra;
    private String url;

    private final String TAG = "VVaveService";
}
