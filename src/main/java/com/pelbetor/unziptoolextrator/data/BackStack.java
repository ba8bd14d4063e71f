package com.pelbetor.unziptoolextrator.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvira.example.data.ViewMode;

import java.util.ArrayList;

/**
 * The folders the explorer went into, with the scroll state to restore when going back up. pop
 * and peek return null on an empty stack.
 */
public class BackStack {
    private final ArrayList<BackStackInfo> entries = new ArrayList<BackStackInfo>();

    /**
     * One visited folder: its path, the view mode ordinal, the first visible position and the top
     * offset of that row in pixels.
     */
    public static class BackStackInfo implements Parcelable {
        public static final Parcelable.Creator<BackStackInfo> CREATOR = new BackStackInfoCreator();
        public String path;
        public int viewMode;
        public int position;
        public int offset;

        public BackStackInfo() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        // BackStackInfoCreator reads the fields back in this order.
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(path);
            dest.writeInt(viewMode);
            dest.writeInt(position);
            dest.writeInt(offset);
        }
    }

    public void push(BackStackInfo info) {
        entries.add(info);
    }

    public void push(String path, int position, int offset, ViewMode viewMode) {
        BackStackInfo info = new BackStackInfo();
        info.path = path;
        info.position = position;
        info.offset = offset;
        info.viewMode = viewMode.ordinal();
        push(info);
    }

    public BackStackInfo pop() {
        return entries.isEmpty() ? null : entries.remove(entries.size() - 1);
    }

    public BackStackInfo peek() {
        return entries.isEmpty() ? null : entries.get(entries.size() - 1);
    }

    public int size() {
        return entries.size();
    }

    /**
     * Bottom first, so pushing the entries in array order rebuilds the same stack.
     */
    public BackStackInfo[] toArray() {
        return entries.toArray(new BackStackInfo[entries.size()]);
    }
}
