package com.pelbetor.unziptoolextrator.file;

import android.content.res.Resources;

import com.pelbetor.unziptoolextrator.ALZipAndroid;
import com.pelbetor.unziptoolextrator.R;

/**
 * Maps a charset name as the engine takes it (archive_encoding_zip_iconv, e.g. "EUC-KR") to the
 * label shown for it (archive_encoding_zip, e.g. "Korean (EUC-KR)").
 */
public final class EncodingNames {
    private EncodingNames() {
    }

    /**
     * A name not in the list comes back unchanged.
     */
    public static String getDisplayName(String iconvName) {
        Resources res = ALZipAndroid.getAppContext().getResources();
        String[] iconvNames = res.getStringArray(R.array.archive_encoding_zip_iconv);
        String[] displayNames = res.getStringArray(R.array.archive_encoding_zip);
        for (int i = 0; i < iconvNames.length; i++) {
            if (iconvNames[i].equalsIgnoreCase(iconvName)) {
                return displayNames[i];
            }
        }
        return iconvName;
    }
}
