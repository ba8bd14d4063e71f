/*
 * Works out where the app keeps its own files on external storage and the config, temp and
 * background folders under it. The external storage root is read once when the class loads. Each
 * getter works the path out again on every call, so the result follows whether the app-specific
 * external directory is available at that moment.
 */
package com.dorvira.example.data;

import android.os.Environment;

import com.pelbetor.unziptoolextrator.ALZipAndroid;
import com.dorvira.example.util.FormatUtil;

import java.io.File;

public class AppPaths {
    public static final String externalStoragePath;
    public static final String tempDirSegment;
    
    static {
        externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Holds the ".temp" folder name wrapped in platform separators on both sides, for example
        // "/.temp/" on Android.
        tempDirSegment = File.separator + ".temp" + File.separator;
    }

    public static String getAppDir() {
        // getExternalFilesDir returns null when shared storage is not available. In that case the
        // app falls back to an "ALZip" folder directly under the storage root.
        File fileExternalFilesDir = ALZipAndroid.getAppContext().getExternalFilesDir(null);
        if(fileExternalFilesDir != null) {
            return fileExternalFilesDir.getAbsolutePath();
        } else {
            return externalStoragePath + File.separator + "ALZip";
        }
    }

    public static String getTempDir() {
        return FormatUtil.joinPath(getAppDir(), ".temp", File.separatorChar);
    }

    public static String getConfigDir() {
        return FormatUtil.joinPath(getAppDir(), "config", File.separatorChar);
    }

    public static String getBackgroundDir() {
        // Nested under the config directory, so it resolves to <appDir>/config/background.
        return FormatUtil.joinPath(getConfigDir(), "background", File.separatorChar);
    }
}
