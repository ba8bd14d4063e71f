package com.pelbetor.unziptoolextrator.file;

import java.util.HashMap;
import java.util.Map;

/**
 * MIME types for extensions the platform table may lack, mainly archive formats. Keys are lower
 * case extensions without the dot.
 */
public final class MimeTypes {
    private static MimeTypes instance;
    private final Map<String, String> types = new HashMap<String, String>();

    private MimeTypes() {
        types.put("zip", "application/zip");
        types.put("alz", "application/x-alz-compressed");
        types.put("egg", "application/x-egg-compressed");
        types.put("7z", "application/x-7z-compressed");
        types.put("rar", "application/x-rar-compressed");
        types.put("tar", "application/x-tar");
        types.put("gz", "application/gzip");
        types.put("tgz", "application/gzip");
        types.put("bz2", "application/x-bzip2");
        types.put("lzh", "application/x-lzh-compressed");
        types.put("jar", "application/java-archive");
        types.put("apk", "application/vnd.android.package-archive");
        types.put("hwp", "application/x-hwp");
    }

    public static synchronized MimeTypes getInstance() {
        if (instance == null) {
            instance = new MimeTypes();
        }
        return instance;
    }

    /**
     * Null when the extension is not in the table.
     */
    public String getMimeType(String extension) {
        return types.get(extension);
    }
}
