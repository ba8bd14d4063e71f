/*
 * Plain holder pairing a content item's display name, MIME type, path and Uri.
 */
package com.pelbetor.unziptoolextrator.file;

import android.net.Uri;

public class ContentInfo {
   public String displayName;
   public String mimeType;
   public String path;
   public Uri uri;
}
