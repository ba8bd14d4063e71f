package com.pelbetor.unziptoolextrator.file;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.dorvira.example.util.FileUtil;
import com.dorvira.example.util.FormatUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Writes on the external sd card through the Storage Access Framework (API 21+). A path is
 * reached through a tree uri the user granted in the open-tree picker: the tree's volume id is the
 * name of the sd card root folder ("/storage/1234-ABCD" gives "1234-ABCD"), and a path below the
 * root becomes the document id "1234-ABCD:dir/name". Every call returns null or false when no
 * granted tree covers the path.
 */
@SuppressLint("NewApi")
public final class DocumentFileOps {
    private static Context context;
    // Persisted tree uris with write access, as last read from the resolver.
    private static final List<Uri> treeUris = new ArrayList<Uri>();

    private DocumentFileOps() {
    }

    /**
     * Keeps the application context for the path operations and reads the granted trees.
     */
    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
        refreshPermissions(context);
    }

    /**
     * Rereads the granted trees, for example after a new grant.
     */
    public static void refreshPermissions(Context ctx) {
        List<Uri> granted = new ArrayList<Uri>();
        for (UriPermission permission : ctx.getContentResolver().getPersistedUriPermissions()) {
            if (permission.isWritePermission() && DocumentsContract.isTreeUri(permission.getUri())) {
                granted.add(permission.getUri());
            }
        }
        synchronized (treeUris) {
            treeUris.clear();
            treeUris.addAll(granted);
        }
    }

    /**
     * Keeps one grant per volume: an older grant of the same volume as a newer one is released,
     * so lookups never meet a stale tree.
     */
    public static void saveAccess(ContentResolver resolver) {
        Map<String, UriPermission> newest = new HashMap<String, UriPermission>();
        for (UriPermission permission : resolver.getPersistedUriPermissions()) {
            if (!DocumentsContract.isTreeUri(permission.getUri())) {
                continue;
            }
            UriPermission other = newest.put(getVolumeId(permission.getUri()), permission);
            if (other != null) {
                UriPermission older = other.getPersistedTime() < permission.getPersistedTime() ? other : permission;
                newest.put(getVolumeId(permission.getUri()), older == other ? permission : other);
                resolver.releasePersistableUriPermission(older.getUri(),
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                synchronized (treeUris) {
                    treeUris.remove(older.getUri());
                }
            }
        }
    }

    /**
     * The part of a tree uri's document id before ':' ("primary" for internal storage).
     */
    public static String getVolumeId(Uri treeUri) {
        String documentId = DocumentsContract.getTreeDocumentId(treeUri);
        int split = documentId.indexOf(':');
        return split == -1 ? documentId : documentId.substring(0, split);
    }

    /**
     * The volume id of the external sd card, or null when none is mounted.
     */
    public static String getExternalVolumeId() {
        File root = FileUtil.getExternalSdCardFile();
        return root == null ? null : root.getName();
    }

    /**
     * The granted tree that covers path, or null.
     */
    public static Uri getTreeUri(Context ctx, String path) {
        if (context == null) {
            initialize(ctx);
        }
        String documentId = toDocumentId(path);
        if (documentId == null) {
            return null;
        }
        synchronized (treeUris) {
            for (Uri treeUri : treeUris) {
                String treeId = DocumentsContract.getTreeDocumentId(treeUri);
                if (documentId.equals(treeId) || documentId.startsWith(FormatUtil.appendSeparator(treeId, '/'))
                        || (treeId.endsWith(":") && documentId.startsWith(treeId))) {
                    return treeUri;
                }
            }
        }
        return null;
    }

    /**
     * The document uri of path inside its granted tree, or null. The document need not exist.
     */
    public static Uri getDocumentUri(Context ctx, String path) {
        Uri treeUri = getTreeUri(ctx, path);
        if (treeUri == null) {
            return null;
        }
        return DocumentsContract.buildDocumentUriUsingTree(treeUri, toDocumentId(path));
    }

    // "/storage/1234-ABCD/dir/name" gives "1234-ABCD:dir/name"; null off the external sd card.
    private static String toDocumentId(String path) {
        File root = FileUtil.getExternalSdCardFile();
        if (root == null || TextUtils.isEmpty(path)) {
            return null;
        }
        String rootPath = FormatUtil.removeTrailingSeparator(root.getAbsolutePath(), File.separatorChar);
        String canonical = FileUtil.toCanonicalPath(path);
        String relative;
        if (canonical.equals(rootPath) || path.equals(rootPath)) {
            relative = "";
        } else if (canonical.startsWith(rootPath + File.separator)) {
            relative = canonical.substring(rootPath.length() + 1);
        } else if (path.startsWith(rootPath + File.separator)) {
            relative = path.substring(rootPath.length() + 1);
        } else {
            return null;
        }
        return root.getName() + ":" + FormatUtil.removeTrailingSeparator(relative, File.separatorChar);
    }

    private static Uri existingDocument(String path) {
        Uri uri = getDocumentUri(context, path);
        return (uri != null && new File(path).exists()) ? uri : null;
    }

    public static boolean delete(String path) {
        Uri uri = existingDocument(path);
        try {
            return uri != null && DocumentsContract.deleteDocument(context.getContentResolver(), uri);
        } catch (Exception e) {
            Logger.log("DocumentFileOps", e.toString());
            return false;
        }
    }

    /**
     * Renames in place; newName is a bare file name.
     */
    public static boolean rename(String path, String newName) {
        Uri uri = existingDocument(path);
        try {
            return uri != null && DocumentsContract.renameDocument(context.getContentResolver(), uri, newName) != null;
        } catch (Exception e) {
            Logger.log("DocumentFileOps", e.toString());
            return false;
        }
    }

    /**
     * Creates a folder, or an empty file typed by its extension, in the existing parent folder.
     * Returns the new document's uri, or null.
     */
    public static Object createDocument(String path, boolean isDirectory) {
        String parentPath = FormatUtil.getParentPath(path, File.separatorChar);
        Uri parent = existingDocument(parentPath);
        if (parent == null) {
            return null;
        }
        String name = FormatUtil.getFileName(path, File.separatorChar, true);
        String mimeType = DocumentsContract.Document.MIME_TYPE_DIR;
        if (!isDirectory) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    FormatUtil.getExtension(name).toLowerCase(Locale.ENGLISH));
            if (mimeType == null) {
                mimeType = "application/octet-stream";
            }
        }
        try {
            return DocumentsContract.createDocument(context.getContentResolver(), parent, mimeType, name);
        } catch (Exception e) {
            Logger.log("DocumentFileOps", e.toString());
            return null;
        }
    }

    // The document of path, created as a file when missing.
    private static Uri fileDocument(String path) {
        Uri uri = existingDocument(path);
        if (uri == null) {
            uri = (Uri) createDocument(path, false);
        }
        return uri;
    }

    /**
     * Opens path for writing from the start, creating it when missing.
     */
    public static OutputStream openOutputStream(String path) throws FileNotFoundException {
        Uri uri = fileDocument(path);
        if (uri == null) {
            throw new FileNotFoundException(path);
        }
        return context.getContentResolver().openOutputStream(uri);
    }

    /**
     * Opens a descriptor with a ContentResolver mode ("r", "w", "rw", ...); a writing mode
     * creates the file when missing.
     */
    public static ParcelFileDescriptor openDescriptor(String path, String mode) throws FileNotFoundException {
        Uri uri = (mode != null && mode.indexOf('w') >= 0) ? fileDocument(path) : existingDocument(path);
        if (uri == null) {
            throw new FileNotFoundException(path);
        }
        return context.getContentResolver().openFileDescriptor(uri, mode);
    }
}
