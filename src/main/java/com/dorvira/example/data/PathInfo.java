/*
 * Holds one visited path with a directory flag and a creation timestamp, and travels as a
 * Parcelable through PathInfoCreator. Equality and hashing use the path alone, while compareByTime
 * orders by timestamp with the newest first.
 */
package com.dorvira.example.data;

import android.os.Parcel;
import android.os.Parcelable;

public class PathInfo implements Parcelable, Comparable
{
    protected String path;
    private long timestamp;
    private boolean directory;

    public PathInfo() {
        
    }
    
    public PathInfo(String fullpath, boolean isDirectory) {
        path = fullpath;
        // Stamped with the current time, which compareByTime later uses to order entries.
        timestamp = System.currentTimeMillis();
        directory = isDirectory;
    }

    public PathInfo(String fullpath, boolean isDirectory, long time) {
        path = fullpath;
        timestamp = time;
        directory = isDirectory;
    }

    public PathInfo(Parcel in) {
        path = in.readString();
        timestamp = in.readLong();
        
        boolean[] tmpBool = new boolean[1];
        in.readBooleanArray(tmpBool);
        directory = tmpBool[0];
    }
    
    public String getPath()
    {
        return path;
    }

    public boolean isEmpty() {
        return path.isEmpty();
    }

    public boolean isDirectory() {
        return directory;
    }

    @Override
    public boolean equals(Object anObject)
    {
        boolean result = false;
        if (anObject != null) {
            if (anObject instanceof String)
            {
                // Exact string comparison, with no path normalisation, so "/a" and "/a/" differ.
                // The timestamp and directory flag are ignored.
                result = (path.compareTo((String) anObject) == 0);
            }
            else if (this.getClass() == anObject.getClass())
            {
                result = (path.compareTo(((PathInfo) anObject).getPath()) == 0);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Written in the order the Parcel constructor reads: path, timestamp, then directory.
        out.writeString(path);
        out.writeLong(timestamp);
        out.writeBooleanArray(new boolean[] { directory });
    }

    public static final Parcelable.Creator CREATOR = new PathInfoCreator();

    @Override
    public String toString()
    {
        return path;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int compareByTime(PathInfo compVal) {
        // Newest first: a later timestamp gives -1. For example, 200 against 100 gives -1, 100
        // against 200 gives 1, and equal times give 0.
        int rtn = -1;
        if (getTimestamp() == compVal.getTimestamp()) {
            rtn = 0;
        } else if (getTimestamp() < compVal.getTimestamp()) {
            rtn = 1;
        }
        return rtn;
    }

    @Override
    public int compareTo(Object another) {
        if (another instanceof PathInfo) {
            PathInfo pathInfo = (PathInfo) another;
            // Plain lexicographic path order, with no regard for the timestamp.
            return path.compareTo(pathInfo.getPath());
        } else {
            // PathInfo가 아니면 같은 것으로 본다.
            return 0;
        }
    }
}
