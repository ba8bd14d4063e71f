/*
 * Parcelable.Creator that rebuilds PathInfo objects from a Parcel. The raw-typed newArray and
 * createFromParcel delegate to the typed createArray and createItem.
 */
package com.dorvira.example.data;

import android.os.Parcel;
import android.os.Parcelable;

final class PathInfoCreator implements Parcelable.Creator {

	public Object[] newArray(int size) {
		return this.createArray(size);
	}

	public Object createFromParcel(Parcel source) {
		return this.createItem(source);
	}

	public PathInfo[] createArray(int size) {
		return new PathInfo[size];
	}

	public PathInfo createItem(Parcel source) {
		return new PathInfo(source);
	}
}
