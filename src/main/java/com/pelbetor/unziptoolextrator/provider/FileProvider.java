package com.pelbetor.unziptoolextrator.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.pelbetor.unziptoolextrator.file.Logger;
import com.dorvira.example.util.FormatUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

/**
 * {@link ContentProvider} for file. <br>
 * Only support <code>openFile</code> and <code>query</code> operation.<br>
 * Uri pattern is 'content://com.pelbetor.unziptoolextrator.files[file path and name]'<br>
 * ex) content://com.pelbetor.unziptoolextrator.files/sdcard/test.jpg
 */
public class FileProvider extends ContentProvider {
    
    @Override
    public int delete(Uri uri, String s, String[] as) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // The extension is read from the full URI string, not from the decoded path.
        String suffix = FormatUtil.getExtension(uri.toString());
        String type = "";
        
        // When there is no extension, the lookup is skipped and an empty string is returned. An
        // extension MimeTypeMap does not know yields null instead.
        if (!suffix.isEmpty())
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix.toLowerCase(Locale.ENGLISH));
        
        Logger.debug("ContentProvider", "getType :" + uri + "," + type);
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentvalues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Logger.debug("ContentProvider", "openFile:" + uri + " mode:" + mode);
        
        // Only URIs that begin with this authority prefix are served. Anything else fails the way
        // a missing file would.
        if (!(uri.toString().startsWith("content://com.pelbetor.unziptoolextrator.files")))
            throw new FileNotFoundException("Unsupported uri: " + uri.toString());
        
        int imode = 0;
        
        // Modes are compared case-insensitively. For example, "rwt" becomes read-write plus
        // truncate, "wa" becomes write-only plus append, and "r" or any unrecognised string falls
        // through to read-only.
        if (mode.equalsIgnoreCase("rw"))
            imode = ParcelFileDescriptor.MODE_READ_WRITE;
        else if (mode.equalsIgnoreCase("rwt"))
            imode = ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_TRUNCATE;
        else if (mode.equalsIgnoreCase("w") || mode.equalsIgnoreCase("wt"))
            imode = ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_TRUNCATE;
        else if (mode.equalsIgnoreCase("wa"))
            imode = ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_APPEND;
        else
            imode = ParcelFileDescriptor.MODE_READ_ONLY;

        // The decoded URI path is passed straight to the filesystem, so the part after the
        // authority must be an absolute path.
        return ParcelFileDescriptor.open(new File(uri.getPath()), imode);
    }

    @SuppressWarnings("boxing")
    @Override
    public Cursor query(Uri uri, String[] projection, String s, String[] as1, String s1) {
        
        Logger.debug("ContentProvider", "query " + uri + projection + s + as1 + s1);
        
        if (projection != null) {
            for (String pro : projection) {
                Logger.debug("ContentProvider", "projection " + pro);
            }
        }

        // Unlike openFile, an unsupported URI here fails with an unchecked exception.
        if (!uri.toString().startsWith("content://com.pelbetor.unziptoolextrator.files")) {
            throw new RuntimeException("Unsupported uri");
        }
       
        // With no projection, the cursor offers the four columns it knows how to fill: path, MIME
        // type, display name and size.
        if ((projection == null) || (projection.length == 0)) {
            projection = new String[] { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE };
        }

        MatrixCursor matrixcursor = new MatrixCursor(projection);
        MatrixCursor.RowBuilder rowbuilder = matrixcursor.newRow();
        
        String path = uri.getPath();
        String fileName = FormatUtil.getFileName(path, File.separatorChar, true);
        String suffix = FormatUtil.getExtension(fileName);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix.toLowerCase(Locale.ENGLISH));
        // A missing file gets -1 as a marker, which becomes a null SIZE value below rather than a
        // length of 0.
        long size = new File(path).exists() ? new File(path).length() : -1;
        
        // Each requested column gets exactly one value, in projection order, so the row always
        // matches the cursor's width. Columns this provider does not know get null.
        for (int i = 0; i < projection.length; i++) {
            String column = projection[i];

            if (column.equals(MediaStore.MediaColumns.DATA)) {
                rowbuilder.add(path);
            } else if (column.equals(MediaStore.MediaColumns.MIME_TYPE)) {
                rowbuilder.add(mimeType);
            } else if (column.equals(MediaStore.MediaColumns.DISPLAY_NAME)) {
                rowbuilder.add(fileName);
            } else if (column.equals(MediaStore.MediaColumns.SIZE)) {
                rowbuilder.add(size != -1 ? Long.valueOf(size) : null);
            } else {
                rowbuilder.add(null);
            }
        }
        
        return matrixcursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentvalues, String s, String[] as) {
        return 0;
    }
}
