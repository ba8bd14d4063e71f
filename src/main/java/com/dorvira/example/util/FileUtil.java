/*
 * Resolves file-system paths against the device's storage roots and does file housekeeping on
 * them. The roots come from StoragePaths.getStorageRoots() into the shared storageMap, which init
 * fills or the first getter that needs it loads. Its entries are keyed "sdCard", "externalSdCard"
 * and numbered "externalUSB_<n>". getSdCardPath, getExternalSdCardPath, isExternalSdCardPath and
 * getUsbKey read that map, and canonicalization, storage classification and free-space lookup
 * build on them. The remaining methods create and clear "_AZTMP_" temp folders, delete through
 * FileOps, and derive unique " (n)" copy names with FormatUtil's path helpers.
 */
package com.dorvira.example.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.pelbetor.unziptoolextrator.ALZipAndroid;
import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.file.DocumentFileOps;
import com.pelbetor.unziptoolextrator.file.FileOps;
import com.pelbetor.unziptoolextrator.file.FileUtils;
import com.pelbetor.unziptoolextrator.file.Logger;
import com.pelbetor.unziptoolextrator.file.StoragePaths;
import com.dorvira.example.data.AppPaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileUtil {

    /**
     * Absolute path of Environment.getExternalStorageDirectory(), taken once when the class loads.
     */
    public static final String externalStoragePath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * The extension sets hold lowercase names without the dot, and contains() on a HashSet is
     * case-sensitive, so "JPG" does not match "jpg".
     */
    public static final Set documentExtensions =
            new HashSet(Arrays.asList("docx", "doc", "hwp", "ppt", "pptx", "xlsx", "xls"));

    public static final Set imageExtensions =
            new HashSet(Arrays.asList("jpg", "jpeg", "jpe", "jfif", "jif",
                    "png", "gif", "bmp", "eps", "psd", "ico", "cur",
                    "tif", "tiff", "crw", "cr2", "nef", "pef", "ps", "ps1", "ps2"));

    public static final Set audioExtensions =
            new HashSet(Arrays.asList("mid", "mp3", "ra", "wav"));

    public static final Set videoExtensions =
            new HashSet(Arrays.asList("mpeg", "mpg", "mov", "asf", "asx", "avi", "mp4"));

    public static final Set textExtensions =
            new HashSet(Arrays.asList("css", "htm", "html", "c", "h", "txt", "log", "pdf"));

    // Storage roots keyed by "sdCard", "externalSdCard" and "externalUSB_<n>"
    private static Map storageMap;
    /**
     * Same directory as externalStoragePath, held as a File; resolveStoragePath rewrites paths
     * under the sdCard root onto it.
     */
    private static File externalStorageDir = Environment.getExternalStorageDirectory();


    /**
     * Walks upward with FormatUtil.getParentPath until some ancestor exists: if only "/a" exists,
     * "/a/b/c.zip" tries "/a/b" and returns "/a". An empty input is returned unchanged.
     */
    public static String findExistingPath(String path) {
        if(!path.isEmpty()) {
            do {
                if(new File(path).exists())
                    break;

                path = FormatUtil.getParentPath(path, java.io.File.separatorChar);

            } while(!path.isEmpty());
        }

        return path;
    }


    /**
     * Returns File.length() when something exists at the path, else -1.
     */
    public static long getFileSize(String filePath) {

        long fileSize = -1;

        if(fileExists(filePath))
            fileSize = new File(filePath).length();

        return fileSize;
    }

    /**
     * The argument is a path; returns its modification time in epoch milliseconds, or -1 when
     * nothing exists there.
     */
    public static long getLastModified(String fileSize) {

        long lastModified = -1;

        if(fileExists(fileSize))
            lastModified = new File(fileSize).lastModified();

        return lastModified;
    }

    public static boolean fileExists(String fullPath){
        return new File(fullPath).exists();
    }

    public static boolean isDirectory2(String filePath) {

        File file = new File(filePath);
        return file.isDirectory();
    }

    /**
     * Resolves links with getCanonicalPath. Empty input, and any IOException, return the input
     * unchanged.
     */
    public static String toCanonicalPath(final String fullpath){

        if(!TextUtils.isEmpty(fullpath)) {
            File file = new File(fullpath);
            try {
                String realPath = file.getCanonicalPath();

                // When the canonical form starts with AppPaths.externalStoragePath, that prefix is
                // swapped for the canonical sdCard root. If no sdCard root is known, getSdCardPath
                // yields "" and the prefix is simply dropped.
                if (0 == realPath.indexOf(AppPaths.externalStoragePath)) {
                    StringBuilder builder = new StringBuilder(realPath);
                    builder.replace(0, AppPaths.externalStoragePath.length(), getSdCardPath());
                    realPath = builder.toString();
                }

                return realPath;

            } catch (IOException e) {

                Logger.log("error", e.toString());
            }
        }
        return fullpath;
    }

    /**
     * External SD and USB paths only get canonicalized. Other paths are rewritten from the sdCard
     * root onto externalStorageDir: with root "/R" and directory "/S", "/R/x.zip" becomes
     * "/S/x.zip".
     */
    public static String resolveStoragePath(final String fullPath){

        if(isExternalSdCardPath(fullPath) || isUsbPath(fullPath))
            return toCanonicalPath(fullPath);

        String internalPath = externalStorageDir.getAbsolutePath();
        String sdCardPath = getSdCardPath();
        String realPath = toCanonicalPath(fullPath);

        // Only the leading occurrence of the root is rewritten.
        if( !sdCardPath.isEmpty() && 0 == realPath.indexOf(sdCardPath) )
            return internalPath + realPath.substring(sdCardPath.length());

        // Paths outside the sdCard root come back exactly as given, not canonicalized, unlike
        // toInternalPath.
        return fullPath;
    }

    /**
     * Canonicalizes only the parent and compares the file's canonical and absolute forms inside
     * it, so only the last path component counts as a link. The result is false only when the two
     * forms match; it is true when they differ or an IOException is thrown.
     */
    public static boolean isSymlink(String file){

        File f = new File(file);

        try {
            File canonFile;

            if (f.getParent() == null)
                canonFile = f;
            else
                canonFile = new File(f.getParentFile().getCanonicalFile(), f.getName());

            if(canonFile.getCanonicalPath().equals(canonFile.getAbsolutePath()))
                return false;

        } catch (IOException io) {

        }

        return true;

    }
    /**
     * Prefers the alias "/storage/sdcard0", then "/storage/sdcard", but only when it exists and
     * canonicalizes, ignoring case, to the sdCard root. Failing both, it uses Environment's
     * external storage directory if that exists; otherwise the sdCard root is kept. An IOException
     * keeps whatever was chosen so far.
     */
    public static String getInternalStoragePath(){

        if(null == storageMap) storageMap = StoragePaths.getStorageRoots();

        String internalPath = getSdCardPath();
        String basePath = "/storage/sdcard0";

        try{
            File file = new File(basePath);
            String realPath = file.getCanonicalPath();

            if(file.exists() && internalPath.equalsIgnoreCase(realPath))
                internalPath = file.getAbsolutePath();

            else {
                file = new File("/storage/sdcard");
                realPath = file.getCanonicalPath();

                if(file.exists() && internalPath.equalsIgnoreCase(realPath))
                    internalPath = file.getAbsolutePath();

                else{
                    file = Environment.getExternalStorageDirectory();
                    if(file.exists()){
                        basePath = file.getAbsolutePath();
                        internalPath = basePath;
                    }
                }
            }
        }catch(IOException ioe){
        }

        return internalPath;
    }

    /**
     * Collects externalUSB_0, externalUSB_1 and so on, stopping at the first missing number, so
     * roots after a gap in the numbering are not listed.
     */
    public static List getExternalUsbPaths(){

        if(null == storageMap) storageMap = StoragePaths.getStorageRoots();

        List usbList = new ArrayList();

        int cnt = 0;

        File usb_file;
        String usb_key = "externalUSB_" + cnt;

        usb_file = (File)storageMap.get(usb_key);

        while(null != usb_file){
            usbList.add(usb_file.getAbsolutePath());
            cnt++;
            usb_key = "externalUSB_" + cnt;
            usb_file = (File)storageMap.get(usb_key);
        }

        return usbList;
    }

    /**
     * Returns "/storage/extSdCard" instead of the external card's canonical root when that alias
     * exists and resolves to the same place, ignoring case.
     */
    public static String getExtSdCardPath(){
        if(null == storageMap) storageMap = StoragePaths.getStorageRoots();

        String extSdCardPath = getExternalSdCardPath();

        String basePath = "/storage/extSdCard";

        try {

            File file = new File(basePath);
            String realPath = file.getCanonicalPath();

            if(file.exists() && extSdCardPath.equalsIgnoreCase(realPath))
                extSdCardPath = file.getAbsolutePath();

        } catch (IOException e) {


        }

        return extSdCardPath;
    }

    /**
     * Like resolveStoragePath, but a path outside the sdCard root comes back in canonical form
     * rather than as given.
     */
    public static String toInternalPath(final String fullpath){

        if(isExternalSdCardPath(fullpath) || isUsbPath(fullpath))
            return toCanonicalPath(fullpath);

        String internalPath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
        String sdCardPath = getSdCardPath();

        String realPath = toCanonicalPath(fullpath);
        if(!sdCardPath.isEmpty() && 0 == realPath.indexOf(sdCardPath)) {
            realPath = internalPath + realPath.substring(sdCardPath.length());
        } else {
        	realPath = toCanonicalPath(fullpath);
        }

        return realPath;
    }



    /**
     * Canonical path of the "sdCard" entry. It falls back to the absolute path if canonicalization
     * throws, and gives "" when the entry is absent, which callers test with isEmpty().
     */
    public static String getSdCardPath(){

        if(null == storageMap)
            storageMap = StoragePaths.getStorageRoots();

        String sdCardPath = "";

        File file = (File)storageMap.get("sdCard");

        if(null != file) {

            try {
                sdCardPath = file.getCanonicalPath();

            } catch (IOException e) {

                sdCardPath = file.getAbsolutePath();
            }
        }

        return sdCardPath;
    }

    /**
     * Reloads the storage roots, replacing any lazily loaded map, and also initializes
     * DocumentFileOps with the context.
     */
    public static synchronized void init(Context context) {

        storageMap = StoragePaths.getStorageRoots();

        DocumentFileOps.initialize(context);
    }

    /**
     * After this call isExternalSdCardPath is false for every path and getExternalSdCardPath
     * returns "", until init reloads the map.
     */
    public static synchronized void clearExternalSdCard(){
        if(null != storageMap){
            if(storageMap.containsKey("externalSdCard"))
                storageMap.remove("externalSdCard");
        }
    }

    /**
     * Same rules as getSdCardPath, applied to the "externalSdCard" entry.
     */
    public static String getExternalSdCardPath(){

        if(null == storageMap)
            storageMap = StoragePaths.getStorageRoots();

        String externalSdCardPath = "";

        File file = (File)storageMap.get("externalSdCard");

        if(null != file) {

            try {
                externalSdCardPath = file.getCanonicalPath();

            } catch (IOException e) {

                externalSdCardPath = file.getAbsolutePath();
            }
        }

        return externalSdCardPath;
    }

    /**
     * Raw map entry, possibly null, not canonicalized.
     */
    public static File getExternalSdCardFile(){
        if(null == storageMap)
            storageMap = StoragePaths.getStorageRoots();

        return (File)storageMap.get("externalSdCard");
    }

    public static File getSdCardFile(){

        if(null == storageMap)
            storageMap = StoragePaths.getStorageRoots();

        return (File)storageMap.get("sdCard");
    }

    /**
     * Below API 23 this asks File.canWrite(); from API 23 on it returns true without checking the
     * path.
     */
    public static boolean canWriteToPath(String path){
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < 23)
            return new File(path).canWrite();

        else {
            return true;
        }
    }

    /**
     * Compares case-sensitively after toCanonicalPath; isSamePathIgnoreCase below differs only in
     * ignoring case.
     */
    public static boolean isSamePath(String absPath, String toAbsPath){

        return toCanonicalPath(absPath).equals(toCanonicalPath(toAbsPath));
    }

    public static boolean isSamePathIgnoreCase(String absPath, String toAbsPath){

        return toCanonicalPath(absPath).equalsIgnoreCase(toCanonicalPath(toAbsPath));
    }

    public static boolean isSameStorage(String absPath, String toAbsPath){

        return getStorageKey(absPath).equals(getStorageKey(toAbsPath));
    }

    /**
     * Case-insensitive string-prefix test on the two canonical paths.
     */
    public static boolean isSubPath(String parentAbsPath, String childAbsPath){

        String parentPath = toCanonicalPath(parentAbsPath).toLowerCase();

        String childPath = toCanonicalPath(childAbsPath).toLowerCase();

        return childPath.startsWith(parentPath);
    }

    /**
     * The external card is checked first, then the USB roots; anything else, including unknown
     * paths, maps to "sdCard".
     */
    public static String getStorageKey(final String fullPath){

        String key = "sdCard";
        if( isExternalSdCardPath(fullPath) ){
            key = "externalSdCard";

        } else {

            if(isUsbPath(fullPath)){
                key = getUsbKey(fullPath);
            }
        }

        return key;
    }

    public static boolean isUsbPath(final String fullpath){

        String usbKey = getUsbKey(fullpath);

        return !usbKey.isEmpty();
    }

    /**
     * Returns the key of the first USB root the path lies under, or "" when none matches.
     */
    public static String getUsbKey(final String fullpath){

        if(null == storageMap) storageMap = StoragePaths.getStorageRoots();

        String realPath;

        int cnt = 0;

        File usb_file;
        String usb_key = "externalUSB_" + cnt;

        usb_file = (File)storageMap.get(usb_key);

        while(null != usb_file){
            // The counter is raised before the tests so the next key is ready whenever every test
            // falls through.
            cnt++;
            if(0 == fullpath.indexOf(usb_file.getAbsolutePath()))
                return usb_key;

            // Three prefix tests cover a path and a root spelled through different aliases: raw
            // path against raw root, raw path against canonical root, and canonical path against
            // canonical root. An exception skips to the next root.
            try{
                realPath = usb_file.getCanonicalPath();

                if(0 == fullpath.indexOf(realPath))
                    return usb_key;

                realPath = toCanonicalPath(fullpath);
                if (0 == realPath.indexOf(usb_file.getCanonicalPath()))
                    return usb_key;

            }catch(Exception e){

            }

            usb_key = "externalUSB_" + cnt;
            usb_file = (File)storageMap.get(usb_key);
        }

        return "";
    }

    /**
     * Applies the same three prefix tests as getUsbKey to the "externalSdCard" entry. It is false
     * for empty input, for a missing entry, and when any step throws.
     */
    public static boolean isExternalSdCardPath(final String fullpath){

        boolean result = false;

        if(!TextUtils.isEmpty(fullpath)) {

            File externalSdCardFile = getExternalSdCardFile();

            if (null != externalSdCardFile) {
                try {

                    if(0 == fullpath.indexOf(externalSdCardFile.getAbsolutePath()))
                        return true;

                    String sdpath = externalSdCardFile.getCanonicalPath();

                    if(0 == fullpath.indexOf(sdpath))
                        return true;

                    sdpath = toCanonicalPath(fullpath);
                    if(0 == sdpath.indexOf(externalSdCardFile.getCanonicalPath()))
                        return true;

                } catch (Exception e) {

                }
            }
        }
        return result;
    }

    /**
     * The "_AZTMP_" prefix puts this name within clearTempFolders' filter whenever it lies in a
     * folder that method scans.
     */
    public static String getTempEnginePath(){
        return AppPaths.getAppDir() + AppPaths.tempDirSegment + "_AZTMP_ENGINE";
    }

    /**
     * Creates the folder under AppPaths.getTempDir() if it is missing, and ignores the mkdirs
     * result. The timestamp has one-second resolution, so two calls within the same second return
     * the same path.
     */
    public static String createTempDir(){

        String tempPath = FormatUtil.joinPath(AppPaths.getTempDir(), FormatUtil.getTempFolderName(), File.separatorChar);

        File dir = new File(tempPath);
        if(!dir.exists()){
            dir.mkdirs();
        }

        return tempPath;
    }

    /**
     * Only builds the path string; nothing is created on disk.
     */
    public static String getTempPathIn(String path){

        return FormatUtil.appendSeparator(path, File.separatorChar) + FormatUtil.getTempFolderName();
    }

    /**
     * True only when the path did not exist and mkdirs succeeded. An existing path gives false.
     * Afterwards only the last directory is deleted; any parents that mkdirs created stay.
     */
    public static boolean canCreateDirectory(String path){

        if(path == null || path.isEmpty())
            return false;

        File file = new File(path);
        if(!file.exists()){
            if(file.mkdirs()){
                file.delete();
                return true;
            }
        }

        return false;
    }

    /**
     * Scans rootPath plus AppPaths.tempDirSegment. When that folder is missing, listFiles returns
     * null and nothing happens.
     */
    private static void clearTempFolders(final String rootPath){

        final String path = rootPath + AppPaths.tempDirSegment;
        String tmpPath = FormatUtil.removeTrailingSeparator(path, File.separatorChar);
        File file;

        file = new File(tmpPath);

        File[] files = file.listFiles();
        if(files != null){

            for(File tmpFile : files){

                // Only entries whose names begin with the temp prefix are removed, directories
                // recursively; everything else stays.
                if(tmpFile.getName().indexOf("_AZTMP_") == 0){
                    if(tmpFile.isDirectory())
                        deleteDirectoryRecursive(tmpFile.getAbsolutePath());

                    else tmpFile.delete();
                }
            }
        }
    }

    /**
     * Tidies an "ALZip" folder under the storage root: it removes an empty .temp and moves
     * config/background to AppPaths.getBackgroundDir(). Each folder is deleted only once it is
     * empty.
     */
    public static void cleanupOldAlZipFolders(){

    	final String oldPath = AppPaths.externalStoragePath + File.separator + "ALZip";

        if (fileExists(oldPath)) {

    		deleteIfEmpty(oldPath + File.separator + ".temp");

            String configPath = oldPath + File.separator + "config";

            String backgroundPath = configPath + File.separator + "background";
            if(fileExists(backgroundPath)) {

                File background = new File(backgroundPath);
                File config = new File(AppPaths.getConfigDir());

                // The configuration directory has to exist for renameTo to place the background
                // folder inside it.
                if(!config.exists())
                    config.mkdirs();

                // configPath is removed only if the move succeeded and the folder is then empty.
                if(background.renameTo( new File(AppPaths.getBackgroundDir()) )) {

                    deleteIfEmpty(configPath);
                }
            }

    		deleteIfEmpty(oldPath);
    	}

        String path = getExternalSdCardPath();
        if(!path.isEmpty() && fileExists(path)){

            final String oldPath2 = path + File.separator + "ALZip";

            // On the external card, the ALZip folder is removed only if its .temp child was empty
            // and was deleted.
            if(deleteIfEmpty(oldPath2 + File.separator + ".temp"))
                deleteIfEmpty(oldPath2);
        }

    }

    /**
     * True only when the path existed, had no children and FileOps deleted it. A regular file also
     * lists as null, so it is deleted too.
     */
    public static boolean deleteIfEmpty(String path){

        File file = new File(path);

        if(file.exists()){

            File[] tmpFiles = file.listFiles();
            if(tmpFiles == null || tmpFiles.length == 0){

                return deleteFile(file.getAbsolutePath());
            }
        }

        return false;
    }

    /**
     * Clears temp folders on the external card, then on the sdCard root; roots whose path is empty
     * are skipped.
     */
    public static void clearALZipTempFolders(){

        Logger.log("FileUtil", "clearALZipTempFolder.");

        String path = getExternalSdCardPath();
        if(!path.isEmpty()) {

            clearTempFolders(path);

            // This check sits inside the external-card branch, so it is skipped when no external
            // card is registered.
            if (FileUtils.isExtSdCardWritable())
                clearTempFolders(FileUtils.getExternalSdRootPath());
        }

        path = getSdCardPath();
        if(!path.isEmpty())
            clearTempFolders(path);

    }

    /**
     * Every deletion in this class goes through FileOps.deleteFile.
     */
    public static boolean deleteFile(String fullpath){

        return FileOps.deleteFile(fullpath);
    }

    /**
     * Depth-first: files and subfolders go first, then the folder itself. The first failed
     * deletion returns false and leaves the rest in place. A path that cannot be listed also gives
     * false, without deleting anything.
     */
    public static boolean deleteDirectoryRecursive(String path){

        File file = new File(path);

        File[] files = file.listFiles();
        if(files != null){

            for(File innerFile : files){
                if(innerFile.isDirectory()){
                    if(!deleteDirectoryRecursive( innerFile.getAbsolutePath())){
                        return false;
                    }

                }else{
                    if(!deleteFile(innerFile.getAbsolutePath())){
                        return false;
                    }
                }
            }
        }else{

            return false;
        }
        return deleteFile(file.getAbsolutePath());
    }


    /**
     * Builds "<base> <localized copy postfix>.<ext>" in the same folder, then numbers it through
     * makeUniqueName if that name is taken.
     */
    public static String getCopyFileName(String filePath){
        String parentPath = FormatUtil.getParentPath(filePath, java.io.File.separatorChar);
        String fileName = FormatUtil.getFileName(filePath, java.io.File.separatorChar, true);
        String baseName = FormatUtil.getBaseName(fileName);
        String extension = FormatUtil.getExtension(fileName);
        String postfix = " " + ALZipAndroid.getAppContext().getString(R.string.copy_same_postfix);

        fileName = baseName + postfix + (extension.isEmpty() ? "" : "." + extension);

        fileName = FormatUtil.joinPath(parentPath, fileName, java.io.File.separatorChar);
        fileName = makeUniqueName(fileName, 0);

        return fileName;
    }

    /**
     * Removes a trailing "(digits)" and surrounding spaces: "Report (3)" scans back past "3" to
     * '(' at index 7 and returns "Report". An empty "()" is stripped as well. "(3)" alone is kept,
     * because the '(' must not be the first character.
     */
    public static String stripCopySuffix(String fileName){
        String tmpFileName = fileName;
        if(tmpFileName != null && !tmpFileName.isEmpty() && (tmpFileName.charAt(tmpFileName.length()-1) == ')') ) {
            int i = tmpFileName.length() - 2;
            while ( (i >= 1) && Character.isDigit(tmpFileName.charAt(i))) i--;

            if (i > 0 && tmpFileName.charAt(i) == '(') {

                fileName = tmpFileName.substring(0, i).trim();
            }
        }

        return fileName;
    }

    /**
     * Reads the number in the last parentheses of the extensionless name: "a (3).zip" gives "a
     * (3)", then "3", then 3. It returns 0 when there is no closing ')', the parentheses are
     * empty, or the text is not an integer.
     */
    public static int getCopyNumber(String path) {
        String fileName = FormatUtil.getFileName(path, File.separatorChar, false);
        int copyNumber = 0;
        int begin = 0;

        if (!fileName.isEmpty() && fileName.charAt(fileName.length()-1) == ')' ) {
            begin = fileName.lastIndexOf('(');

            if(begin != -1) {
                String copy = fileName.substring(++begin, fileName.length() - 1);

                if (!copy.isEmpty()) {
                    try {
                        copyNumber = Integer.valueOf(copy);
                    } catch (Exception e) {
                        copyNumber = 0;
                    }
                }
            }
        }

        return copyNumber;
    }

    /**
     * A copyNumber of 0 tries the path itself first and then moves on to 2; a positive copyNumber
     * starts at "<base> (n)". Any existing " (n)" is stripped from the base first, so a taken
     * "/d/a (2).txt" leads to "/d/a (3).txt" once that name is free. An empty path, an empty
     * parent or an empty base name returns "".
     */
    public static String makeUniqueName(String filePath, int copyNumber) {
        if (filePath == null || filePath.isEmpty())
            return "";

        String parentPath = FormatUtil.getParentPath(filePath, java.io.File.separatorChar);
        String fileName = FormatUtil.getFileName(filePath, java.io.File.separatorChar, true);
        String namePart = FormatUtil.getBaseName(fileName);
        String extPart = FormatUtil.getExtension(fileName);

        // Dot-files such as ".nomedia" have an empty base under FormatUtil.getBaseName, so they
        // also return "".
        if (namePart.isEmpty() || parentPath.isEmpty())
            return "";

        namePart = stripCopySuffix(namePart);

        if (copyNumber < 0) copyNumber = 0;

        // Repeats until it finds a path that does not exist, raising the copy number by one on
        // each attempt.
        while (true) {

            // filePath를 처음 요청받은 그대로 사용한다.
            if (copyNumber == 0) {

                filePath = filePath;
                copyNumber = 2;

            } else {

                if (!extPart.isEmpty())
                    filePath = String.format("%s%s%s (%d).%s", parentPath, java.io.File.separator, namePart, copyNumber++, extPart);
                else
                    filePath = String.format("%s%s%s (%d)", parentPath, java.io.File.separator, namePart, copyNumber++);

            }

            if (!new File(filePath).exists())
                break;
        }

        return filePath;
    }

    /**
     * Tries the path itself first, then " (2)", " (3)" and so on.
     */
    public static String getUniqueName(String path){

        return makeUniqueName(path, 0);
    }

    public static File findMatchingFileByPath(final String fullPath){
        File file = new File(fullPath);

        return FileUtil.findMatchingFile(file);
    }

    /**
     * Scans the parent's listing for a name that is equal ignoring case and has the same
     * modification time. The listed entry carries the name as the directory stores it. Returns
     * null if the file is missing, has no parent, or no entry matches.
     */
    public static File findMatchingFile(File file){
        File matchingFile = null;

        if(file != null && file.exists() && file.getParent() != null) {

            String fileName = file.getName();
            File parent = new File(file.getParent());
            File[] files = parent.listFiles();
            if (files != null && files.length > 0) {
                for (File sameFile : files) {
                    if (fileName.equalsIgnoreCase(sameFile.getName())){
                        if(sameFile.lastModified() == file.lastModified())
                            return sameFile;
                    }
                }
            }
        }

        return matchingFile;
    }

    /**
     * Continues numbering after the path's own copy number: "a (4).zip" tries "a (5).zip" first,
     * and a name with no number starts at " (2)".
     */
    public static String getNextUniqueName(String filePath){

        int copyNumber = FileUtil.getCopyNumber(filePath);
        if(0 == copyNumber)
            return FileUtil.makeUniqueName(filePath, 2);

        return FileUtil.makeUniqueName(filePath, ++copyNumber);
    }

    public static long getAvailableSpace(final String path){

        return getAvailableSpace(new File(path));
    }
    /**
     * Picks the storage root that contains the path, checking the sdCard root, then the external
     * card, then each USB root, and asks StatFs for that volume's free bytes.
     */
    public static long getAvailableSpace(final File realFile){

        File storageDir = null;

        // With no sdCard root its path is "", a prefix of every path, but getSdCardFile then
        // returns null and the search goes on.
        if(isSubPath(getSdCardPath(), realFile.getAbsolutePath())) {
            storageDir = getSdCardFile();
        }

        if(storageDir == null){

            File extDir = getExternalSdCardFile();
            if(null != extDir && isSubPath(extDir.getAbsolutePath(), realFile.getAbsolutePath()))
                storageDir = extDir;
        }

        if(null == storageDir){

            List usbPaths = getExternalUsbPaths();

            if(null != usbPaths && !usbPaths.isEmpty()){

                Iterator i = usbPaths.iterator();

                String usbPath;
                while(null == storageDir && i.hasNext()){
                    usbPath = (String)i.next();

                    if(isSubPath(usbPath, realFile.getAbsolutePath())) {
                        storageDir = new File(usbPath);
                    }
                }
            }
        }

        // A path on no known root reports Long.MAX_VALUE, so any size compared against it fits.
        long storageSpace = Long.MAX_VALUE;

        if(null != storageDir){

            StatFs statFs = new StatFs(storageDir.getPath());

            // The cast widens before multiplying: 4096-byte blocks times 1,000,000 free blocks is
            // 4,096,000,000, beyond Integer.MAX_VALUE.
            long sdAvailSize = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();

            storageSpace = sdAvailSize;
        }

        return storageSpace;
    }
}
