/*
 * Fetches the message list for one application from the notice server on its own thread, filters
 * it through StatisticControl.shouldShow and acts on the messages it keeps. run calls
 * fetchResponse, which sets the inherited status, and only a zero status leads to parsing; either
 * way the listener's onExecute gets the control id and a result code. Type 0 messages become
 * report URLs handed to onReport, while at most one type 3 message and one type 1 or 2 message
 * open MessageActivity. shouldShow changes the shared control's counters and postponements, so
 * filtering is not a pure check.
 */
package com.dorvira.vvave.service.statistic;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorvira.vvave.IntChecks;
import com.dorvira.vvave.service.message.MessageActivity;
import com.dorvira.vvave.service.message.MessageParser;
import com.dorvira.vvave.service.message.Params;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteFetchTask extends BaseTask {
    @Override
    public void run() {
        int result;
        String response = fetchResponse();
        // A zero status means fetchResponse read an HTTP 200 body; any other status, including the
        // unchanged initial one after a non-200 reply, is passed on as the result, and the null
        // response is never parsed.
        if ( IntChecks.isZero(getStatus()) ) {
            result = parseResponse(response);
            getListener().onExecute(getControlId(), result);
        } else {
            getListener().onExecute(getControlId(), getStatus());
        }
    }

    private int parseResponse(String resultString) {
        JSONArray array;
        // Local names for the message types; type 1 is matched by its bare number and shares the
        // branch of type 2.
        final int nonUnity = 2 ;
        final int unity = 0 ;
        final int neverShow = 3 ;
        ArrayList<Params> list = new ArrayList<Params>();
        try {
            array = new JSONArray(resultString);
            int count = array.length();
            for (int j = 0; j < count; ++j) {
                JSONObject jObject = array.getJSONObject(j);
                Params params = MessageParser.parse(jObject);
                if ( params != null ) {
                    if (getControl().shouldShow(params, version)) {
                        list.add(params);
                    }
                }
            }
        } catch ( JSONException e ) {
            // A malformed array aborts the whole fetch with an error code, so nothing is shown or
            // reported, though shouldShow may already have changed state for messages read before
            // the error.
            return -2147475454;
        }

        Params unityMessage = null;
        ArrayList<Params> neverShowMessageList = new ArrayList<Params>();
        for ( Params params : list ) {
            switch (params.getType()) {
                case unity:
                    // Each type 0 message is reported right away, with the count that shouldShow
                    // set from the saved startup count as its value.
                    reportParams(0, StatisticControl.EXE_STARTUP, params.getCount(), params);
                    break;
                case nonUnity:
                case 1:
                    // Only the first type 1 or 2 message in server order is kept; later ones are
                    // ignored.
                    if (unityMessage == null) {
                        unityMessage = params;
                    }
                    break;
                case neverShow:
                    neverShowMessageList.add(params);
                    break;
                default:
                    break;
            }
        }

        Params neverShowParams = null;
        int listTotal = neverShowMessageList.size();
        if ( listTotal > 0 ) {
            if ( listTotal > 1 ) {
                Random generator = new Random();
                // One of several type 3 messages is picked uniformly; with 3 candidates nextInt(3)
                // returns 0, 1 or 2.
                int random = generator.nextInt(listTotal);
                neverShowParams = neverShowMessageList.get(random);
            } else {
                neverShowParams = neverShowMessageList.get(0);
            }

            if ( neverShowParams != null ) {
                // The type 3 message is shown before the type 1 or 2 message, so one run can start
                // two activities.
                showMessage(neverShowParams);
            }
        }

        if ( unityMessage != null ) {
            showMessage(unityMessage);
        }

        list.clear();
        return 0;
    }

    private String fetchResponse() {
        // Status stays at this in-progress code unless a 200 reply is fully read, so a non-200
        // reply leaves it nonzero with a null result.
        setStatus(-2147479551);
        String resultString = null;
        try {
            URL url = new URL(buildUrl());
            HttpURLConnection urlConnection = ( HttpURLConnection ) url.openConnection();
            if ( urlConnection != null ) {
                try {
                    urlConnection.setConnectTimeout(2000);
                    urlConnection.setUseCaches(false);
                    if ( HttpURLConnection.HTTP_OK == urlConnection.getResponseCode() ) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        StringBuilder response = new StringBuilder();
                        try {
                            String raw;
                            // readLine drops line breaks, so a body spread over several lines is
                            // joined into one string before JSON parsing.
                            while ( (raw = reader.readLine()) != null ) {
                                response.append(raw);
                            }
                        } finally {
                            reader.close();
                        }
                        resultString = response.toString();
                        setStatus(0);
                    }
                } finally {
                    urlConnection.disconnect();
                }
            }
        } catch ( RuntimeException e ) {
            setStatus(-2147475453);
            Log.d(TAG, e.toString());
        } catch ( Exception e ) {
            setStatus(-2147475456);
            Log.d(TAG, e.toString());
        }
        return resultString;
    }

    private void reportParams(int category, int action, int value, Params params) {
        String url;
        // The URL is built from the control id, app version, user and message params and passed
        // with the message id to onReport, which in StatisticController starts a ReportTask for
        // it.
        url = MessageParser.expandTemplate(getControlId(), version, user, params, category, action);
        getListener().onReport(getControlId(), params.getMessageId(), category, action, value, url);
    }

    private void showMessage(Params params) {
        Intent intent = new Intent(getContext(), MessageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id", getControlId());
        intent.putExtra("version", version);
        intent.putExtra("user", user);
        intent.putExtra("params", params);
        getContext().startActivity(intent);
    }

    /**
     * Builds the URL
     */
    private String buildUrl() {
        // The URL is the base plus the default locale and the control id; for locale en_US and id
        // 7 it ends in en_US/7.
        String local = Locale.getDefault().toString();
        String url = URL_REMOTE + local + "/" + getControlId();
        return url;
    }

    public RemoteFetchTask(Context context,	StatisticControl control, StatisticListener listener,
       String version, String user) {
        super(context, control, listener);
        this.version = version;
        this.user = user;
    }

    private String version;
    private String user;

    private final String TAG = "VVaveService";
    /**
     * Base URL of the notice server; the system property "vvave.url" points it elsewhere.
     */
    private final String URL_REMOTE = System.getProperty("vvave.url", "https://notices.example/v4/");
}
