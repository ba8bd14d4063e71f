package com.pelbetor.unziptoolextrator.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvira.example.util.FormatUtil;

import java.io.File;

/**
 * One row of the error list: the name or path of the item that failed and the error message.
 */
public class ErrorItem implements Parcelable {
    public static final Parcelable.Creator<ErrorItem> CREATOR = new ErrorItemCreator();
    private final String path;
    private final String message;

    public ErrorItem(String path, String message) {
        this.path = path;
        this.message = message;
    }

    // Reads in writeToParcel's order.
    public ErrorItem(Parcel in) {
        this.path = in.readString();
        this.message = in.readString();
    }

    public String getPath() {
        return path;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The extension of the last path segment, "" when there is none.
     */
    public String getExtension() {
        return FormatUtil.getExtension(FormatUtil.getFileName(path, File.separatorChar, true));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(message);
    }
}
