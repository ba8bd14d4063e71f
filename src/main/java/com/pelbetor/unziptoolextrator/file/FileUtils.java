/*
 * Static helpers for the file browser: icon lookup by extension for list and grid views,
 * collecting item indices from a FileInfo tree, temp-file cleanup, recursive deletion, and checks
 * on the external SD card. Deletion goes through FileOps, so document-access paths are routed
 * there. The SD card state lives in two static caches, extSdWritableCache and cachedExtSdRootPath,
 * filled lazily on first use. getExternalSdRootPath reads the first cache, and resetCache clears
 * and refills both in that order.
 */
package com.pelbetor.unziptoolextrator.file;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;

import com.pelbetor.unziptoolextrator.ALZipAndroid;
import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.core.FileInfo;
import com.dorvira.example.data.AppPaths;
import com.dorvira.example.data.FileItem;
import com.dorvira.example.data.ViewMode;
import com.dorvira.example.util.FileUtil;
import com.dorvira.example.util.FormatUtil;

import java.io.File;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileUtils {
    /**
     * Primary shared storage root, read once when the class loads.
     */
    public static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Maps a lowercase extension to its list-view icon resource. It is a raw TreeMap, so lookups
     * cast the value back to Integer. It holds the same extension keys as the grid map below.
     */
    private final static TreeMap listIconByExtension = new TreeMap();

    static {
        listIconByExtension.put("7z", R.drawable.ic_list_7z);
        listIconByExtension.put("ai", R.drawable.ic_list_ai);
        listIconByExtension.put("alz", R.drawable.ic_list_alz);
        listIconByExtension.put("avi", R.drawable.ic_list_avi);
        listIconByExtension.put("bmp", R.drawable.ic_list_bmp);
        listIconByExtension.put("doc", R.drawable.ic_list_doc);
        listIconByExtension.put("docx", R.drawable.ic_list_docx);
        listIconByExtension.put("egg", R.drawable.ic_list_egg);
        listIconByExtension.put("eps", R.drawable.ic_list_eps);
        listIconByExtension.put("etc", R.drawable.ic_list_etc);
        listIconByExtension.put("exe", R.drawable.ic_list_exe);
        listIconByExtension.put("fla", R.drawable.ic_list_fla);
        listIconByExtension.put("gif", R.drawable.ic_list_gif);
        listIconByExtension.put("giff", R.drawable.ic_list_giff);
        listIconByExtension.put("htm", R.drawable.ic_list_htm);
        listIconByExtension.put("html", R.drawable.ic_list_html);
        listIconByExtension.put("hwp", R.drawable.ic_list_hwp);
        listIconByExtension.put("ico", R.drawable.ic_list_ico);
        listIconByExtension.put("jar", R.drawable.ic_list_jar);
        listIconByExtension.put("jpeg", R.drawable.ic_list_jpeg);
        listIconByExtension.put("jpg", R.drawable.ic_list_jpg);
        listIconByExtension.put("lzh", R.drawable.ic_list_lzh);
        listIconByExtension.put("mov", R.drawable.ic_list_mov);
        listIconByExtension.put("mp3", R.drawable.ic_list_mp3);
        listIconByExtension.put("mp4", R.drawable.ic_list_mp4);
        listIconByExtension.put("pdf", R.drawable.ic_list_pdf);
        listIconByExtension.put("png", R.drawable.ic_list_png);
        listIconByExtension.put("ppt", R.drawable.ic_list_ppt);
        listIconByExtension.put("pptx", R.drawable.ic_list_pptx);
        listIconByExtension.put("psd", R.drawable.ic_list_psd);
        listIconByExtension.put("rar", R.drawable.ic_list_rar);
        listIconByExtension.put("rtf", R.drawable.ic_list_rtf);
        listIconByExtension.put("swf", R.drawable.ic_list_swf);
        listIconByExtension.put("tar", R.drawable.ic_list_tar);
        listIconByExtension.put("tbz", R.drawable.ic_list_tbz);
        listIconByExtension.put("tif", R.drawable.ic_list_tif);
        listIconByExtension.put("tiff", R.drawable.ic_list_tiff);
        listIconByExtension.put("tgz", R.drawable.ic_list_tgz);
        listIconByExtension.put("txt", R.drawable.ic_list_txt);
        listIconByExtension.put("wma", R.drawable.ic_list_wma);
        listIconByExtension.put("wmv", R.drawable.ic_list_wmv);
        listIconByExtension.put("xls", R.drawable.ic_list_xls);
        listIconByExtension.put("xlsx", R.drawable.ic_list_xlsx);
        listIconByExtension.put("zip", R.drawable.ic_list_zip);
        listIconByExtension.put("bz", R.drawable.ic_list_bz);
        listIconByExtension.put("bz2", R.drawable.ic_list_bz2);
        listIconByExtension.put("gz", R.drawable.ic_list_gz);
        listIconByExtension.put("lha", R.drawable.ic_list_lha);
        listIconByExtension.put("tbz2", R.drawable.ic_list_tbz2);
        listIconByExtension.put("mkv", R.drawable.ic_list_mkv);
    }

    /**
     * Grid-view counterpart of listIconByExtension; its keys must stay in step with that map so a
     * type gets an icon in both modes.
     */
    private final static TreeMap gridIconByExtension = new TreeMap();

    static {
        gridIconByExtension.put("7z", R.drawable.ic_grid_7z);
        gridIconByExtension.put("ai", R.drawable.ic_grid_ai);
        gridIconByExtension.put("alz", R.drawable.ic_grid_alz);
        gridIconByExtension.put("avi", R.drawable.ic_grid_avi);
        gridIconByExtension.put("bmp", R.drawable.ic_grid_bmp);
        gridIconByExtension.put("doc", R.drawable.ic_grid_doc);
        gridIconByExtension.put("docx", R.drawable.ic_grid_docx);
        gridIconByExtension.put("egg", R.drawable.ic_grid_egg);
        gridIconByExtension.put("eps", R.drawable.ic_grid_eps);
        gridIconByExtension.put("etc", R.drawable.ic_grid_etc);
        gridIconByExtension.put("exe", R.drawable.ic_grid_exe);
        gridIconByExtension.put("fla", R.drawable.ic_grid_fla);
        gridIconByExtension.put("gif", R.drawable.ic_grid_gif);
        gridIconByExtension.put("giff", R.drawable.ic_grid_giff);
        gridIconByExtension.put("htm", R.drawable.ic_grid_htm);
        gridIconByExtension.put("html", R.drawable.ic_grid_html);
        gridIconByExtension.put("hwp", R.drawable.ic_grid_hwp);
        gridIconByExtension.put("ico", R.drawable.ic_grid_ico);
        gridIconByExtension.put("jar", R.drawable.ic_grid_jar);
        gridIconByExtension.put("jpeg", R.drawable.ic_grid_jpeg);
        gridIconByExtension.put("jpg", R.drawable.ic_grid_jpg);
        gridIconByExtension.put("lzh", R.drawable.ic_grid_lzh);
        gridIconByExtension.put("mov", R.drawable.ic_grid_mov);
        gridIconByExtension.put("mp3", R.drawable.ic_grid_mp3);
        gridIconByExtension.put("mp4", R.drawable.ic_grid_mp4);
        gridIconByExtension.put("pdf", R.drawable.ic_grid_pdf);
        gridIconByExtension.put("png", R.drawable.ic_grid_png);
        gridIconByExtension.put("ppt", R.drawable.ic_grid_ppt);
        gridIconByExtension.put("pptx", R.drawable.ic_grid_pptx);
        gridIconByExtension.put("psd", R.drawable.ic_grid_psd);
        gridIconByExtension.put("rar", R.drawable.ic_grid_rar);
        gridIconByExtension.put("rtf", R.drawable.ic_grid_rtf);
        gridIconByExtension.put("swf", R.drawable.ic_grid_swf);
        gridIconByExtension.put("tar", R.drawable.ic_grid_tar);
        gridIconByExtension.put("tbz", R.drawable.ic_grid_tbz);
        gridIconByExtension.put("tif", R.drawable.ic_grid_tif);
        gridIconByExtension.put("tiff", R.drawable.ic_grid_tiff);
        gridIconByExtension.put("tgz", R.drawable.ic_grid_tgz);
        gridIconByExtension.put("txt", R.drawable.ic_grid_txt);
        gridIconByExtension.put("wma", R.drawable.ic_grid_wma);
        gridIconByExtension.put("wmv", R.drawable.ic_grid_wmv);
        gridIconByExtension.put("xls", R.drawable.ic_grid_xls);
        gridIconByExtension.put("xlsx", R.drawable.ic_grid_xlsx);
        gridIconByExtension.put("zip", R.drawable.ic_grid_zip);
        gridIconByExtension.put("bz", R.drawable.ic_grid_bz);
        gridIconByExtension.put("bz2", R.drawable.ic_grid_bz2);
        gridIconByExtension.put("gz", R.drawable.ic_grid_gz);
        gridIconByExtension.put("lha", R.drawable.ic_grid_lha);
        gridIconByExtension.put("tbz2", R.drawable.ic_grid_tbz2);
        gridIconByExtension.put("mkv", R.drawable.ic_grid_mkv);
    }

    /**
     * Only BIGICON uses grid icons; every other mode gets list icons. The argument is lowercased
     * and looked up as is, so it must be the bare extension: "PDF" becomes "pdf" and yields
     * ic_list_pdf in list mode, while "a.pdf" matches nothing and falls back to the etc icon. A
     * null name throws NullPointerException.
     */
    @SuppressLint("DefaultLocale")
    public static Integer getFileIcon(ViewMode viewMode, String fileName) {
        Integer iconId;

        if (viewMode == ViewMode.BIGICON) {
            iconId = (Integer) gridIconByExtension.get(fileName.toLowerCase());
        } else {
            iconId = (Integer) listIconByExtension.get(fileName.toLowerCase());
        }

        if (iconId == null) {
            iconId = Integer.valueOf(viewMode == ViewMode.BIGICON ? R.drawable.ic_grid_etc : R.drawable.ic_list_etc);
        }
        return iconId;
    }

    /**
     * With no depths list the depth work is skipped and only ids are gathered. Otherwise each
     * top-level item's depth is FormatUtil.countPathSegments of its parent path, or 0 when
     * getParentPath returns the path itself. That depth is then used for the item and all its
     * descendants.
     */
    public static void collectItemIdsWithDepths(FileInfo[] files,
                                                List<Integer> sortedIds, List<Integer> sortedDepths) {
        if (sortedDepths == null) {
            collectItemIds(files, sortedIds);
            return;
        }

        for (FileInfo file : files) {
            final String path = file.getPath();
            final String parent = FormatUtil.getParentPath(path, File.separatorChar);
            final int depth = (path.equals(parent)) ? 0 : FormatUtil.countPathSegments(parent);
            collectItemIdsWithDepth(file, sortedIds, depth, sortedDepths);
        }
    }

    /**
     * Adds index and depth as a pair, so ids and depths stay the same length and aligned by
     * position. An index of -1 is not recorded, but its children are still visited. Children are
     * passed the same depth, not depth plus one. Upper-folder entries are skipped so the walk does
     * not climb back to the parent. Order is depth-first, parent before children.
     */
    public static void collectItemIdsWithDepth(FileInfo file, List<Integer> ids, int depth, List<Integer> depths) {
        final int sourceId = file.getIndex();
        if (sourceId != -1) {
            ids.add(Integer.valueOf(sourceId));
            depths.add(Integer.valueOf(depth));
        }

        if (file.getChildCount() == 0) {
            return;
        }

        final int size = file.getChildCount();
        for (int i = 0; i < size; ++i) {
            final FileItem fileItem = (FileItem) file.getChild(i);
            if (fileItem.isUpperFolder()) {
                continue;
            }
            collectItemIdsWithDepth((FileInfo) fileItem, ids, depth, depths);
        }
    }

    /**
     * Same walk as collectItemIdsWithDepths but without depths; ids are appended depth-first for
     * each selected item in turn.
     */
    public static void collectItemIds(FileInfo[] fileItems, List<Integer> ids) {
        for (FileInfo selectedItem : fileItems) {
            collectItemIdsRecursive(selectedItem, ids);
        }
    }

    /**
     * Adds the item's index unless it is -1, then recurses into every child except the
     * upper-folder entry.
     */
    public static void collectItemIdsRecursive(FileInfo fileItem, List<Integer> ids) {
        final int sourceId = fileItem.getIndex();
        if (sourceId != -1) {
            ids.add(Integer.valueOf(sourceId));
        }

        if (fileItem.getChildCount() == 0) {
            return;
        }

        int size = fileItem.getChildCount();
        for (int i = 0; i < size; ++i) {
            FileItem item = (FileItem) fileItem.getChild(i);
            if (item.isUpperFolder()) {
                continue;
            }

            collectItemIdsRecursive((FileInfo) item, ids);
        }
    }

    /**
     * Returns the text after the last separator: "a/b/c.txt" gives "c.txt", a name without a
     * separator comes back unchanged, and a path ending in a separator gives "".
     */
    public static String getBaseName(String path) {
        int index = path.lastIndexOf(File.separatorChar);
        if (index != -1) {
            return path.substring(index + 1);
        } else {
            return path;
        }
    }

    /**
     * Removes only those temp-dir entries whose names begin with the marker, and removes
     * directories recursively. Individual failures are ignored, and a temp dir that cannot be
     * listed (listFiles returns null) leaves nothing to do.
     */
    public static void cleanTempFiles() {
        final File tempPath = new File(AppPaths.getTempDir());
        final File[] fList = tempPath.listFiles();

        if (fList != null) {
            for (File file : fList) {
                final String name = file.getName();
                // Deleting the fake temp file
                if (name.indexOf("_AZTMP_") == 0) {
                    if (file.isDirectory()) {
                        deleteDirectory(file.getAbsolutePath());
                    } else {
                        file.delete();
                    }
                }
            }
        }
    }

    public static boolean deleteFile(String path) {
        return FileOps.deleteFile(path);
    }

    /**
     * Native mode: the given storage root is not a folder. SlidingActivityWithVVWave then binds no
     * notice service.
     */
    public static boolean isNativeMode(String storagePath) {
        return !FileUtil.isDirectory2(storagePath);
    }

    /**
     * Deletes children depth-first and returns false at the first failure, leaving anything
     * already removed deleted. A path that is not a directory, or cannot be listed, returns false
     * without deleting anything. An empty directory skips the loop and goes straight to deleting
     * itself.
     */
    public static boolean deleteDirectory(String target) {
        final File targetFile = new File(target);
        final File[] child = targetFile.listFiles();

        if (child == null) {
            return false;
        }

        boolean success = false;

        for (File childFile : child) {
            if (childFile.isDirectory()) {
                success = deleteDirectory(childFile.getAbsolutePath());
                if (!success) {
                    return false;
                }
            } else {
                success = deleteFile(childFile.getAbsolutePath());
                if (!success) {
                    return false;
                }
            }
        }

        // The directory itself can only be removed once it is empty, so this step comes after the
        // loop.
        success = FileOps.deleteFile(targetFile.getAbsolutePath());

        return success;
    }

    /**
     * Returns false when the file is absent, or when setLastModified reports failure or throws;
     * the exception is swallowed.
     */
    public static boolean setLastModified(String path, long lastModified) {
        boolean success = false;

        final File f = new File(path);

        if (f != null && f.exists()) {
            try {
                success = f.setLastModified(lastModified);
            } catch (Exception e) {
            }
        }

        return success;
    }

    /**
     * Order matters: getExternalSdRootPath calls isExtSdCardWritable, so the writable flag is
     * rebuilt before the root path. The method is synchronized on the class, so two resets do not
     * interleave.
     */
    public synchronized static void resetCache() {
        extSdWritableCache = null;
        isExtSdCardWritable();

        cachedExtSdRootPath = null;
        getExternalSdRootPath();
    }

    /**
     * Null means not yet computed; once set, the value is reused until resetCache clears it.
     */
    private static AtomicBoolean extSdWritableCache = null;

    /**
     * Before KitKat, or when there is no second external files directory or no known SD card path,
     * the flag stays false.
     */
    @SuppressLint("NewApi")
    public static boolean isExtSdCardWritable() {
        if (extSdWritableCache == null) {
            extSdWritableCache = new AtomicBoolean(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                final File[] externalFilesDirs = ALZipAndroid.getAppContext().getExternalFilesDirs(null);

                if (externalFilesDirs == null || externalFilesDirs.length < 2 || externalFilesDirs[1] == null) {
                    return extSdWritableCache.get();
                }

                final String sdCardPath = FileUtil.getExternalSdCardPath();

                // not enough info to work with
                if (sdCardPath.isEmpty()) {
                    return extSdWritableCache.get();
                }

                // create a temp file and check whether we can create file in it
                final String sdCardTempFile = FileUtil.getTempPathIn(sdCardPath);
                final boolean canCreateTempFile = FileUtil.canCreateDirectory(sdCardTempFile);
                if (!canCreateTempFile) {
                    extSdWritableCache.set(true);
                }
            }
        }

        return extSdWritableCache.get();
    }

    /**
     * True on Lollipop and later when the path lies on the external SD card; FileOps uses this to
     * route operations to DocumentFileOps.
     */
    public static boolean canWriteViaSaf(String target) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && FileUtil.isExternalSdCardPath(target);
    }

    /**
     * Evaluated only before Lollipop and only for paths on the external SD card; any other path
     * gives false. A target whose canonical path starts with the SD root returns false. If
     * canonicalizing throws, the writable flag is returned as it stands.
     */
    @SuppressLint("NewApi")
    public static boolean isWritableOnLegacyExtSd(String target) {
        boolean result = false;

        if (FileUtil.isExternalSdCardPath(target) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            result = isExtSdCardWritable();

            if (result) {
                try {
                    final String sdCardPath = FileUtil.toCanonicalPath(getExternalSdRootPath());
                    final String targetCanonical = FileUtil.toCanonicalPath(target);

                    if (targetCanonical.startsWith(sdCardPath)) {
                        return false;
                    }
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    /**
     * Creates the public Downloads folder if it is missing. The mkdirs result is not checked, so
     * the path is returned either way.
     */
    public static String getDownloadDirectory() {
        File downDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!downDir.exists()) {
            downDir.mkdirs();
        }
        return downDir.getAbsolutePath();
    }

    /**
     * Cached SD card root, null until first computed and cleared by resetCache. An empty result is
     * never stored, so it is recomputed on the next call.
     */
    private static String cachedExtSdRootPath;

    @SuppressLint("NewApi")
    public static String getExternalSdRootPath() {
        // Returns "" when the card is not considered writable, and again below when there is no
        // second external files directory.
        if (!isExtSdCardWritable()) {
            return "";
        }

        if (cachedExtSdRootPath == null) {
            File[] files = ALZipAndroid.getAppContext().getExternalFilesDirs(null);

            if (files == null || files.length < 2 || files[1] == null) {
                return "";
            }

            String parentName = files[1].getAbsolutePath();
            String parent = FormatUtil.getParentPath(parentName, File.separatorChar);
            String tempFile = FileUtil.getTempPathIn(parent);

            // climb up while a directory can still be created in the parent
            while (FileUtil.canCreateDirectory(tempFile)) {
                final String nextParent = FormatUtil.getParentPath(parent, File.separatorChar);
                tempFile = FileUtil.getTempPathIn(nextParent);
                parentName = parent;
                parent = nextParent;
            }

            // parentName ends as the highest folder in which creation succeeded. Example: from
            // /storage/X/Android/data/app/files, if creation works at each level up to /storage/X
            // but fails in /storage, the result is /storage/X. If creation fails at the first
            // parent, the result stays the files directory itself.
            cachedExtSdRootPath = parentName;
        }

        return cachedExtSdRootPath;
    }
}
