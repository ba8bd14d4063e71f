package com.dorvira.vvave.service;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.dorvira.vvave.IntChecks;
import com.dorvira.vvave.service.statistic.RemoteFetchTask;
import com.dorvira.vvave.service.statistic.ReportTask;
import com.dorvira.vvave.service.statistic.StatisticControl;
import com.dorvira.vvave.service.statistic.StatisticListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StatisticController implements StatisticListener
{
    /**
     * Requests the server
     *
     * @param appId
     * 		Application ID
     *
     * @param version
     * 		Application version
     *
     * @return
     * 		0 for success, or (int < 0) for failure.
     */
    public int requestParams(int appId, String version) {
        int result;
        if ( appId < 0 ) {
            result = -2147479295;
        } else {
            String[] token = version.split(" ");
            if ( token.length > 1 ) {
                version = token[0];
            }
            result = startFetch(appId, version);
        }
        return result;
    }

    /**
     * Writes the statistic info back
     *
     * @return
     * 		0 for success, or (int < 0) for failure.
     */
    public int flush() {
        if ( control != null ) {
            control.flush();
        }
        return 0;
    }

    /**
     * Records a statistic event
     *
     * @param appId
     * 		Application ID
     *
     * @param icId
     * 		Message ID
     *
     * @param category
     * 		Statistic category
     *
     * @param action
     * 		Statistic action
     *
     * @param value
     * 		Statistic value
     *
     * @return
     * 		0 for success, or (int < 0) for failure.
     */
    public int recordStat(int appId, int icId, int category, int action, int value) {
        return ((appId < 0) ? -2147479295 :
                applyStat(appId, icId, category, action, value));
    }

    /**
     *
     * Reports a message action
     *
     * @param appId
     *        Application ID
     *
     * @param icId
     * 		Message ID
     *
     * @param category
     * 		Statistic category
     *
     * @param action
     * 		Statistic action
     *
     * @param value
     * 		Statistic value
     *
     * @param actionUrl
     * 		Action URL
     *
     * @return
     * 		0 for success, or (int < 0) for failure.
     */
    public int reportAction(int appId, int icId, int category, int action, int value,
                            String actionUrl) {
        return ((appId < 0) ? -2147479295 :
                startReport(appId, icId, category, action, value, actionUrl));
    }

    /**
     * **************************************************************************
     * Internal functions
     * **************************************************************************
     */

    /**
     * Initiates remote fetch
     */
    private int startFetch(int appId, String version) {
        int res;
        String user = getDeviceId();
        if ( user == null ) {
            res = -2147475451;
        } else {
            if ( control == null ) {
                control = new StatisticControl(context, appId);
                control.load();
            } else if ( appId != control.getId() ) {
                Log.d(CTLTAG, "StatisticControl ID Error: " + "CTRL(" + control.getId() + "), APP(" + appId + ")");
                return -2147479295;
            }
            new RemoteFetchTask(context, control, this, version, user).start();
            res = 0;
        }
        return res;
    }

    /**
     * Tests if given application ID is in use
     */
    private boolean isActiveId(int appId) {
        return ((control != null) && (appId == control.getId()));
    }

    /**
     * Applies a statistic event
     */
    private int applyStat(int appId, int icId, int category, int action, int value) {
        int ret;
        if ( isActiveId(appId) ) {
            switch(action) {
                case StatisticControl.ACTION_GOLATER:
                    control.postpone(icId, value);
                    break;
            }
            ret = 0;
        } else {
            ret = -2147479295;
        }
        return ret;
    }

    /**
     * Sends message action report
     */
    private int startReport(int appId, int icId, int category, int action, int value,
                            String actionUrl) {
        if ( isActiveId(appId) ) {
            new ReportTask(context, control, this, icId, category, action, value, actionUrl).start();
        }
        Log.d("VVaveActions", "VVaveAction" + ", ID(" + appId + ")" + ", URL=" + actionUrl);
        return (isActiveId(appId) ? 0 : -2147479295);
    }

    /**
     * MD5 hash of ANDROID_ID
     */
    private String deviceId;
    private String getDeviceId() {
        if ( deviceId == null ) {
            computeDeviceId();
        }
        return deviceId;
    }
    private void computeDeviceId() {
        try {
            String androidId = Settings.Secure
                .getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(androidId.getBytes("utf8"));
            byte messageDigest[] = digest.digest();
            StringBuffer buf = new StringBuffer();
            for ( int i = 0; i < messageDigest.length; i++ ) {
                int hash = (messageDigest[i] & 0xff);
                buf.append(String.format("%02X", hash));
            }
            deviceId = buf.toString();
        } catch ( NoSuchAlgorithmException e ) {
            Log.d(CTLTAG, e.toString());
        } catch ( Exception e ) {
            Log.d(CTLTAG, e.toString());
        }
    }

    /**
     * Startup callback, receives result of application startup
     */
    @Override
    public void onExecute(int appId, int res) {
        if ( IntChecks.isNonZero(res) ) {
            if ( isActiveId(appId) ) {
                control.addExecution(0, 0, StatisticControl.EXE_STARTUP, 1);
            }
        }
    }

    /**
     * Statistic event callback, receives result of sending a report
     */
    @Override
    public void onRecord(int appId, int icId, int category, int action, int value, int res) {
        if ( IntChecks.isNonZero(res) ) {
            if ( isActiveId(appId) ) {
                control.addExecution(icId, category, action, value);
            }
        }
    }

    /**
     * Message report callback, sends the message report
     */
    @Override
    public void onReport(int appId, int icId, int category, int action, int value,
                         String actionUrl) {
        startReport(appId, icId, category, action, value, actionUrl);
    }

    private final String CTLTAG = "VVaveStatistic";

    private Context context;
    StatisticControl control;

    public StatisticController(Context ctx) {
        context = ctx;
    }
}
