/*
 * String helpers for paths, file names, dates and sizes used by the file code. The path helpers
 * only handle text: they split on the last separator or dot, and add or remove a single trailing
 * separator. getExistingParent and getRemainingPath split a path at its deepest archive-named
 * segment using ExplorerArchive's extension lists. The date pattern is derived from the locale and
 * cached in defaultDatePattern, and temp folder names join the "_AZTMP_" prefix to a per-second
 * timestamp.
 */
package com.dorvira.example.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.format.DateFormat;
import android.text.format.Time;

import com.pelbetor.unziptoolextrator.ALZipAndroid;
import com.pelbetor.unziptoolextrator.core.ExplorerArchive;

import java.io.File;
import java.util.Locale;
import java.util.StringTokenizer;

public class FormatUtil {

    /**
     * Drops one trailing separator, then returns the last segment: "/a/b/" gives "b". With
     * includeExtension false, the extension is cut only if the last dot follows the last
     * separator, so "/a/b.zip" gives "b" while "/a.d/b" gives "b" unchanged. "" and a lone
     * separator are returned as they are.
     */
    public static String getFileName(String path, char pathSeparator, boolean includeExtension){

        if(!path.isEmpty() && !(path.length() == 1 && path.charAt(0) == pathSeparator)) {

            int len = path.length();
            if (path.charAt(len-1) == pathSeparator) {
                len--;
                path = path.substring(0, len);
            }

            int pathSepIdx = path.lastIndexOf(pathSeparator);
            int lastDotIdx = path.lastIndexOf('.');

            if(pathSepIdx == -1){
                if(!includeExtension && lastDotIdx != -1)
                    path = path.substring(0, lastDotIdx);
            }
            else {
                if (!includeExtension && lastDotIdx != -1 && (pathSepIdx < lastDotIdx))
                    path = path.substring(pathSepIdx+1, lastDotIdx);
                else
                    path = path.substring(pathSepIdx+1);
            }
        }

        return path;
    }

    /**
     * "/a/b/" gives "/a", and "/a" gives File.separator. A path with no separator, or an empty
     * one, is returned unchanged.
     */
    public static String getParentPath(String path, char pathSeparator){

        if(!path.isEmpty()){

            path = removeTrailingSeparator(path, pathSeparator);
            int index = path.lastIndexOf(pathSeparator);
            if(index != -1){
                if(index == 0) {
                    path = File.separator;
                } else {
                    path = path.substring(0, index);
                }
            }
        }

        return path;
    }

    /**
     * An empty path stays empty, so joinPath("", name) yields just the name.
     */
    public static String appendSeparator(String path, char pathSeparator){
        if(!path.isEmpty()){

            int pathLength = path.length();
            if(path.charAt(pathLength-1) != pathSeparator){
                path += pathSeparator;
            }
        }

        return path;
    }

    /**
     * Case-sensitive comparison of the text after each last dot; two paths without a dot both
     * yield "" and so match.
     */
    public static boolean isSameExtension(String path1, String path2){

        String ext1 = FormatUtil.getExtension(path1);
        String ext2 = FormatUtil.getExtension(path2);

        return 0 == ext2.compareTo(ext1);
    }

    /**
     * Removes at most one separator and never shortens a one-character path, so "/" survives.
     */
    public static String removeTrailingSeparator(String path, char pathSeparator){

        if(path.length() > 1 && path.charAt(path.length()-1) == pathSeparator){
            path = path.substring(0, path.length()-1);
        }

        return path;
    }

    public static String formatDate(long timeStamp, String pattern){

        return DateFormat.format(pattern, timeStamp).toString();
    }

    /**
     * A timestamp of 0 is shown as an empty string rather than the epoch.
     */
    public static String formatDateDefault(long timeStamp){

        if(timeStamp == 0)
            return "";

        return formatDate(timeStamp, getDatePatternOrDefault());
    }

    /**
     * Cache filled by getDatePattern; an empty value means it has not been computed yet.
     */
    static String defaultDatePattern = "";
    /**
     * Recomputes the pattern on every call and refreshes the cache; getDatePatternOrDefault
     * computes it only once.
     */
    @SuppressLint("NewApi")
    public static synchronized String getDatePattern(){

        int sdk = Build.VERSION.SDK_INT;

        if (sdk < Build.VERSION_CODES.JELLY_BEAN_MR2) {

            char[] order = DateFormat.getDateFormatOrder(ALZipAndroid.getAppContext());

            int order_sz = order.length;
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < order_sz; i++) {
                // Each field the locale orders adds a fixed-width part, so an order of d, M, y
                // builds "dd-MM-yyyy-", and its trailing dash is cut below.
                if (order[i] == 'y' || order[i] == 'Y') {
                    sb.append("yyyy" + "-");
                } else if (order[i] == 'm' || order[i] == 'M') {
                    sb.append("MM" + "-");
                } else if (order[i] == 'd' || order[i] == 'D') {
                    sb.append("dd" + "-");
                }
            }

            if (sb.length() > 0) {
                defaultDatePattern = sb.substring(0, sb.length() - 1) + " a h:mm";
            } else {
                defaultDatePattern = "yyyy-MM-dd a h:mm";
            }

            // Three fields always give 17 characters, the length of the fallback; any other count
            // falls back to the year-first pattern.
            if (defaultDatePattern.length() != "yyyy-MM-dd a h:mm".length()) {
                defaultDatePattern = "yyyy-MM-dd a h:mm";
            }
        } else {

            // Separators become '-', spaces are removed and a trailing dash is cut, so a pattern
            // such as "yyyy. M. d." becomes "yyyy-M-d".
            String datePattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "yyyy-MM-dd");
            datePattern = datePattern.replace("/", "-").replace(".", "-").replace(" ", "");
            if(datePattern.charAt(datePattern.length() - 1) == '-')
                datePattern = datePattern.substring(0, datePattern.length() - 1);

            defaultDatePattern = datePattern + " a h:mm";
        }

        return defaultDatePattern;
    }

    private static String getDatePatternOrDefault(){
        if(defaultDatePattern.isEmpty()){
            return getDatePattern();
        }
        return defaultDatePattern;
    }

    /**
     * Uses 1024-based units with two decimals, and whole numbers below 1024: 1536 gives "1.50 KB",
     * and 2048 gives "2.00 KB", trimmed below to "2 KB". A negative size matches no branch and
     * returns "".
     */
    @SuppressLint("DefaultLocale")
    public static String formatFileSize (long fileSize) {

        double sizeDouble = 0.0;
        String sufix0 = "bytes";
        String sufix1 = "KB";
        String sufix2 = "MB";
        String sufix3 = "GB";
        String sufix4 = "TB";

        double baseSize = (double) fileSize;

        if (0.0 <= baseSize && baseSize < 1024.0) {
            sizeDouble = baseSize;
        }
        else if (1024.0 <= baseSize && baseSize < 1024.0 * 1024.0) {
            sizeDouble = baseSize / 1024.0;
        }

        else if (1024.0 * 1024.0 <=  baseSize && baseSize < 1024.0 * 1024.0 * 1024.0 ) {
            sizeDouble = baseSize / (1024.0 * 1024.0);
        }
        else if (1024.0 * 1024.0 * 1024.0 <=  baseSize && baseSize < 1024.0 * 1024.0 * 1024.0 * 1024.0) {

            sizeDouble = baseSize / (1024.0 * 1024.0 * 1024.0);
        }
        else if (1024.0 * 1024.0 * 1024.0 * 1024.0 <=  baseSize ) {

            sizeDouble = baseSize / (1024.0 * 1024.0 * 1024.0 * 1024.0);
        }

        String str = new String();
        if (0.0 <= baseSize && baseSize < 1024.0) {
            str = String.format("%.0f "+sufix0, sizeDouble);

        }
        else if (1024.0 <= baseSize && baseSize < (1024.0*1024.0)) {
            str = String.format("%.02f "+sufix1, sizeDouble);
        }

        else if ((1024.0*1024.0) <= baseSize && baseSize < (1024.0*1024.0*1024.0)) {
            str = String.format("%.02f "+sufix2, sizeDouble);
        }
        else if ((1024.0*1024.0*1024.0) <= baseSize && baseSize < (1024.0*1024.0*1024.0*1024.0)) {
            str = String.format("%.02f "+sufix3, sizeDouble);
        }
        else if ((1024.0*1024.0*1024.0*1024.0) <= baseSize) {
            str = String.format("%.02f "+sufix4, sizeDouble);
        }

        // String.format follows the default locale, so both ".00" and ",00" decimal forms are
        // trimmed.
        if (str.indexOf(".00 ") != 0) {
            str = str.replace(".00 ", " ");
            str = str.replace(",00 ", " ");
        }

        return str;
    }
    
    /**
     * Despite the name, it checks no file on disk. It walks from the leaf upward to the first
     * segment whose extension is in ExplorerArchive.ALL_EXTENSIONS, so "/x/a.zip/d/f" gives
     * "/x/a.zip" when "zip" is listed. Null input, reaching "/", or a parent equal to its child
     * gives "".
     */
    public static String getExistingParent(String file) {
        if(null != file){
            while(!file.isEmpty()) {
            	
                String fileName = getFileName(file, File.separatorChar, true);
                
            	if (isExtractableFile(fileName))
                    break;
                else if (file.equalsIgnoreCase("/"))
                    return "";
            	
                String parent = getParentPath(file, File.separatorChar);
                if (parent.equals(file))
                    return "";
                file = parent;
            }

        } else {
            file = "";
        }

        return file;
    }

    /**
     * Returns the part after the archive segment: "/x/a.zip/d/f" gives "/d/f", and a path that is
     * itself the archive gives "/". With no archive segment the result is "".
     */
    public static String getRemainingPath(String path){

        String parentPath = getExistingParent(path);
        if(parentPath != null && !parentPath.isEmpty()){

            if(parentPath.length() == path.length()){
                return "/";
            } else {

                parentPath = removeTrailingSeparator(parentPath, File.separatorChar);
                path = path.substring(parentPath.length());
            }

        } else {
            path = "";
        }

        return path;
    }
    
    /**
     * Extensions in ExplorerArchive.appExtensions are excluded first, then the rest are matched
     * against ALL_EXTENSIONS, both ignoring case.
     */
    public static boolean isArchiveFile(String path) {
    	boolean b = false;
    	
        String ext = FormatUtil.getExtension(path);
        
        if(ext == null){
        	
            return b;
        }
        
        for (String curExt : ExplorerArchive.appExtensions) {
        	
            if(curExt.equalsIgnoreCase(ext)){
            	
                return false;
            }
        }
        
        for (String curExt : ExplorerArchive.ALL_EXTENSIONS) {
        
            if(curExt.equalsIgnoreCase(ext)){
            	
            	return true;
            }
        }
        
    	return b;
    }
    
    /**
     * Unlike isArchiveFile, it does not exclude appExtensions.
     */
    public static boolean isExtractableFile(String path) {
    	boolean b = false;
    	
        String ext = FormatUtil.getExtension(path);
        
        if(ext == null){
        	
        	return b;
        }
        
        for (String curExt : ExplorerArchive.ALL_EXTENSIONS) {
        	
            if(curExt.equalsIgnoreCase(ext)){
            	
            	return true;
            }
        }
        
    	return b;
    }

    /**
     * Cuts at the last dot: "a.tar.gz" gives "a.tar" and ".hidden" gives "".
     */
    public static String getBaseName(String fileName){

        if(fileName == null || fileName.isEmpty())
            return "";

        int dotIdx = fileName.lastIndexOf('.');
        if(dotIdx != -1){
            fileName = fileName.substring(0, dotIdx);
        }

        return fileName;
    }
    
    /**
     * Text after the last dot: "a.tar.gz" gives "gz", no dot gives "", and null gives "".
     */
    public static String getExtension(String fileName){

        if(fileName == null || fileName.isEmpty()){
            return "";
        }

        int dotIdx = fileName.lastIndexOf('.');
        if(dotIdx != -1){
            fileName = fileName.substring(dotIdx+1);
        }else{
        	fileName = "";
        }

        return fileName;
    }

    public static String joinPath(String parent, String name, char pathSeparator){

        parent = appendSeparator(parent, pathSeparator);
        parent = parent + name;

        return parent;
    }

    /**
     * Removes at most one trailing separator from each path, then compares lexicographically and
     * case-sensitively.
     */
    public static int comparePaths(String path1, String path2){

        path1 = removeTrailingSeparator(path1, java.io.File.separatorChar);
        path2 = removeTrailingSeparator(path2, java.io.File.separatorChar);

        return path1.compareTo(path2);
    }

    public static boolean isSamePath(String fullPath, String toCompare){

        return FormatUtil.comparePaths(fullPath, toCompare) == 0;
    }

    /**
     * StringTokenizer skips empty tokens, so "/a//b/" counts 2.
     */
    public static int countPathSegments(String path){
    	
    	if(path == null || path.isEmpty())
    		return 0;
    	
        StringTokenizer st = new StringTokenizer(path, File.separator);

        return st.countTokens();
    }

    /**
     * The "_AZTMP_" prefix is what FileUtil.clearTempFolders looks for when it deletes temp
     * entries.
     */
    public static String getTempFolderName(){
        return "_AZTMP_" + getTimestamp();
    }

    /**
     * Local time in the current timezone, formatted as eight date digits, an underscore and six
     * time digits, so it changes only once per second.
     */
    public static String getTimestamp(){

        Time curTime = new Time(Time.getCurrentTimezone());
        curTime.setToNow();
        return curTime.format("%Y%m%d_%H%M%S");
    }
}
