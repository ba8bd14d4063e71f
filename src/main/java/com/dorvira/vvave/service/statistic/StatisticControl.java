/*
 * Keeps per-application message state and decides which fetched messages to show. It tracks a
 * count of startup executions, a map from message id to the date a message is postponed until, and
 * a dirty flag that is set when the count or the postponements change, and cleared after a
 * successful load or write. load reads a JSON file named after the application id. flush purges
 * expired postponements and rewrites that file only when dirty. shouldShow combines status, type,
 * version, postponement and installed-package checks.
 */
package com.dorvira.vvave.service.statistic;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dorvira.vvave.service.message.Params;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticControl
{
    /**
     * Decides whether the given params should be shown for the app version.
     */
    public boolean shouldShow(Params params, String version) {
        boolean show = false;

        // Messages without status 2 are never shown, whatever their type.
        if ( !params.isStatus(2) ) {
            return false;
        }

        switch ( params.getType() ) {
            // Type 0 always passes once the status matches and carries the pending startup count:
            // with exeCount 4 the params count becomes 5 and exeCount resets to 0; with exeCount 0
            // the count is left as parsed.
            case 0:
                if ( exeCount > 0 ) {
                    dirty = true;
                    params.setCount(exeCount + 1);
                    exeCount = 0;
                }
                return true;
            case 1:
                // Type 1 also needs a remote version strictly newer than the app version; types 2
                // and 3 skip this check.
                if ( !isVersionNewer(params.getVersion(), version) ) {
                    return false;
                }
                break;
            case 2:
            case 3:
                break;
            default:
                Log.d("VVaveService", "Type error: none");
                return false;
        }

        if ( !isVersionInRange(params, version) ) {
            return false;
        }

        int msgId = params.getMessageId();
        // A postponed message stays hidden until its date passes; once it has, the entry is
        // dropped so the message can show again.
        if ( pending.containsKey(msgId) ) {
            if ( now().before(pending.get(msgId)) ) {
                return false;
            } else {
                dirty = true;
                pending.remove(msgId);
            }
        }

        // Only an explicit 0 from resolveInstall hides the message; 1 and INSTALLED_IGNORE both
        // show it.
        switch ( resolveInstall(params) ) {
            case 0:
                show = false;
                break;
            case 1:
                show = true;
                break;
            default:
                Log.d("VVaveService", "Show Params.");
                show = true;
                break;
        }
        return show;
    }

    /**
     * Puts off a message for a certain number of days
     */
    public void postpone(int msgId, int days) {
        // Replaces any earlier postponement for the same message; days count from now, not from
        // the old date.
        dirty = true;
        pending.put(msgId, dateAfterDays(days));
    }

    /**
     *  Increments the execution count on startup actions.
     */
    public void addExecution(int id, int category, int action, int value) {
        // Other actions are ignored; StatisticController.onExecute passes a value of 1, and
        // shouldShow moves the total into the next type 0 message.
        if ( EXE_STARTUP == action ) {
            dirty = true;
            exeCount += value;
        }
    }

    /**
     * Loads saved state
     */
    public void load() {
        // The return code of readFile is dropped, so a missing file simply leaves the empty
        // initial state.
        readFile();
    }

    /**
     * Writes state if dirty
     */
    public void flush() {
        if ( dirty ) {
            purgeExpired();
            writeFile();
        }
    }

    /**
     * Application ID
     */
    public int getId() {
        return id;
    }

    /**
     * Controlled values
     */
    public final static int EXE_STARTUP = 4097;

    /**
     * Action code that StatisticController.applyStat treats as a request to postpone, using the
     * event value as the number of days.
     */
    public final static int ACTION_GOLATER = 1;

    private final String TAG = "VVaveService";

    private boolean isPackageInstalled(String packagename) {
        boolean installed = false;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getApplicationInfo(packagename, 0);
            Log.d(TAG, "Package exists.");
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "Package does not exist.");
            installed = false;
        }

        return installed;
    }

    /**
     * For pass 0, an installed package returns 0 at once, otherwise ret becomes 1; for pass 1, an
     * installed package returns 1 at once, otherwise ret becomes 0; any other pass sets
     * INSTALLED_IGNORE. Without an early return the last condition decides: pass 0 on an absent A,
     * then pass 1 on an absent B, gives 1 then 0, so 0. With no conditions the result is
     * INSTALLED_IGNORE.
     */
    private int resolveInstall(Params params) {
        int ret = INSTALLED_IGNORE;
        int total = params.getInstalledCount();
        for (int i = 0; i < total; ++i){
            switch(params.getInstalledPass(i)) {
                case 0:
                    if (isPackageInstalled(params.getInstalledPackage(i))) {
                        return 0;
                    }
                    ret = 1;
                    break;
                case 1:
                    if (isPackageInstalled(params.getInstalledPackage(i))) {
                        return 1;
                    }
                    ret = 0;
                    break;
                default:
                    Log.d(TAG, "INSTALLED_IGNORE");
                    ret = INSTALLED_IGNORE;
                    break;
            }
        }
        return ret;
    }

    /**
     * Distinct from the 0 and 1 results; shouldShow treats it as show.
     */
    private final static int INSTALLED_IGNORE = 0x100;

    /**
     * Tests if the remote version is newer than the app version
     */
    private boolean isVersionNewer(String versionRemote, String versionApp) {
        boolean res = false;
        try {
            int[] verRemote = parseVersion(versionRemote);
            int[] verApp = parseVersion(versionApp);

            // Equal versions are not newer; otherwise the first differing part decides, so 1.3.0
            // against 1.2.9 is newer at the second part. A malformed version is caught and also
            // gives false.
            if ( (verRemote[2] == verApp[2]) && (verRemote[1] == verApp[1]) && (verRemote[0] == verApp[0]) ) {
                return res;
            } else {
                for ( int k = 0; k < verRemote.length; ++k ) {
                    if ( verRemote[k] != verApp[k] ) {
                        return ((verRemote[k] > verApp[k]) ? true : false);
                    }
                }
            }
        } catch ( Exception e ) {
            Log.d(TAG, e.toString());
        }

        return res;
    }

    /**
     * Tests if the app version lies within the version bounds of the params
     */
    private boolean isVersionInRange(Params params, String version) {
        boolean res = false;
        try {
            int[] verServer = parseVersion(params.getServerVersion());
            int[] verMin = parseVersion(params.getEarliestVersion());
            int[] verApp = parseVersion(version);

            // An exact match with the server version or the earliest version accepts at once,
            // before any part-by-part comparison.
            if ( (verServer[2] == verApp[2]) && (verServer[1] == verApp[1]) && (verServer[0] == verApp[0]) ) {
                res = true;
            } else if ( (verMin[2] == verApp[2]) && (verMin[1] == verApp[1]) && (verMin[0] == verApp[0]) ) {
                res = true;
            } else {
                for ( int k = 0; k < verApp.length; ++k ) {
                    if ( verServer[k] != verApp[k] ) {
                        if ( verServer[k] > verApp[k] ) {
                            return false;
                        }
                        break;
                    }
                }

                res = true;
                for ( int k = 0; k < verApp.length; ++k ) {
                    if ( verMin[k] != verApp[k] ) {
                        res = ((verMin[k] < verApp[k]) ? false : true);
                        break;
                    }
                }
            }
        } catch ( Exception e ) {
            // A malformed version in the params or the app rejects the message.
            Log.d(TAG, e.toString());
            res = false;
        }
        return res;
    }

    /**
     * Gets version from string "x.x.x [date]"
     */
    private int [] parseVersion(String version) {
        // Accepts exactly three dot-separated numbers, optionally followed by one whitespace
        // character and a word, which is ignored: 2.10.3 beta gives {2, 10, 3}, while 2.10 throws
        // IllegalArgumentException.
        final Pattern pattern = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)(\\s\\w+)?");
        final Matcher matcher = pattern.matcher(version);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Malformed app version");
        }
        return new int[] {
            Integer.parseInt(matcher.group(1)),
            Integer.parseInt(matcher.group(2)),
            Integer.parseInt(matcher.group(3))
        };
    }

    /**
     * Removes expired entries
     */
    private void purgeExpired() {
        // Removing through the iterator avoids ConcurrentModificationException; entries dated now
        // or earlier are removed.
        Iterator<Integer> keys = pending.keySet().iterator();
        while ( keys.hasNext() ) {
            Integer key = keys.next();
            if ( now().before(pending.get(key)) ) {
                continue;
            }
            dirty = true;
            keys.remove();
        }
    }

    /**
     * Current Date
     *
     */
    private Date now() {
        return new Date(Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Gets a date given days from now
     */
    private Date dateAfterDays(int days) {
        Calendar calendar = Calendar.getInstance();
        // Adds calendar days and keeps the time of day, but the file stores only yyyy-MM-dd, so
        // after a write and reload the date becomes midnight at the start of that day.
        calendar.add(Calendar.DATE, days);
        return new Date(calendar.getTimeInMillis());
    }

    /**
     * Writes state to file
     */
    private int writeFile() {
        try {
            String state = serialize();
            if ( state == null ) {
                return -2147475454;
            }

            // MODE_PRIVATE overwrites any earlier file, and dirty is cleared only after a complete
            // write, so a failed write is retried at the next flush.
            FileOutputStream fos = context.openFileOutput(fileName(), Context.MODE_PRIVATE);
            try {
                fos.write(state.getBytes());
            } finally {
                fos.close();
            }
            dirty = false;

            Log.d("VVaveStatistic", "SaveControl");
            return 0;
        } catch ( FileNotFoundException e ) {
            Log.d("VVaveStatistic", e.toString());
        } catch ( SecurityException e ) {
            Log.d("VVaveStatistic", e.toString());
        } catch ( Exception e ) {
            Log.d("VVaveStatistic", e.toString());
        }
        return -2147475450;
    }

    /**
     * Reads state from file
     */
    private int readFile() {
        try {
            // A missing file, as before the first save, ends in FileNotFoundException and leaves
            // the initial empty state.
            FileInputStream fis = context.openFileInput(fileName());
            byte[] raw;
            try {
                raw = new byte[fis.available()];
                while ( fis.read(raw) > 0 )
                    ;
            } finally {
                fis.close();
            }

            parseState(new String(raw));
            dirty = false;

            Log.d("VVaveStatistic", "LoadControl");
            return 0;
        } catch ( FileNotFoundException e ) {
            Log.d("VVaveStatistic", e.toString());
        } catch ( SecurityException e ) {
            Log.d("VVaveStatistic", e.toString());
        } catch ( Exception e ) {
            Log.d("VVaveStatistic", e.toString());
        }
        return -2147475450;
    }

    /**
     * Gets file name
     */
    private String fileName() {
        // The id is zero-padded to four digits, so id 7 uses wv1a0007.ws.
        return String.format(FILE_NAME, id);
    }

    /**
     * Parses raw file into state
     */
    private int parseState(String raw) {
        int ret;
        int total;

        try {
            JSONObject root = new JSONObject(raw);
            // A file saved for another application id is rejected before any field is changed.
            if (root.getInt("aid") != id) // id mismatch
            {
                return -2147479295;
            }
            // A startup count outside 0 to 10000 is reset to 0; it is assigned before the
            // postponements are read, so a later JSON error still keeps it.
            if ((exeCount = root.getInt("exe")) < 0 || exeCount > 10000) {
                exeCount = 0;
            }

            JSONArray ja = root.getJSONArray("later");
            total = ja.length();
            for (int j = 0; j < total; ++j) {
                JSONObject jaj = ja.getJSONObject(j);
                pending.put(jaj.getInt("pid"), parseDate(jaj.getString("date")));
            }
            ret = 0;
        } catch ( JSONException e ) {
            ret = -2147475454;
        }
        return ret;
    }
 /**
     * Serializes state to raw string
     */
    private String serialize() {
        String raw;
        try {
            // Writes the same keys parseState reads: aid, exe, and later as an array of pid and
            // date pairs.
            JSONObject root = new JSONObject();
            root.put("aid", id);
            root.put("exe", exeCount);

            JSONArray ja = new JSONArray();
            Iterator iter = pending.keySet().iterator();
            while ( iter.hasNext() ) {
                JSONObject jo = new JSONObject();
                Integer key = (Integer) iter.next();
                jo.put("pid", key.intValue());
                jo.put("date", formatDate(pending.get(key)));
                ja.put(jo);
            }
            root.put("later", ja);
            raw = root.toString();
        } catch ( JSONException e ) {
            Log.d(getClass().getName(), e.toString());
            raw = null;
        }
        return raw;
    }

    /**
     * String to date conversion
     */
    private Date parseDate(String value) {
        final String DATE_FORMAT = "yyyy-MM-dd";

        Date date = null;
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        try {
            date = format.parse(value);
        } catch ( ParseException e ) {
            Log.d("VVaveStatistic", e.toString());
        }
        return date;
    }

    /**
     * Date to string conversion
     */
    private String formatDate(Date value) {
        final String DATE_FORMAT = "yyyy-MM-dd";
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        return format.format(value);
    }

    private Context context;

    private int id;
    /**
     * Startup executions counted since the last type 0 message took them.
     */
    int exeCount;
    /**
     * Message id mapped to the date before which that message stays hidden.
     */
    private HashMap<Integer, Date> pending;

    private static final String FILE_NAME = "wv1a%04d.ws";

    /**
     * True when memory holds changes that flush has not yet written.
     */
    boolean dirty;

    public StatisticControl(Context ctx, int id) {
        context = ctx;
        this.id = id;
        pending = new HashMap<Integer, Date>();
        dirty = false;
    }
}
