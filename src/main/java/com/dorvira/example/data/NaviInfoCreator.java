/*
 * Parcelable.Creator that rebuilds NaviInfo objects from a Parcel. The raw-typed newArray and
 * createFromParcel delegate to the typed createArray and createItem.
 */
package com.dorvira.example.data;

import android.os.Parcel;
import android.os.Parcelable;

final class NaviInfoCreator implements Parcelable.Creator {

	public Object[] newArray(int size) {
		return this.createArray(size);
	}

	public Object createFromParcel(Parcel source) {
		return this.createItem(source);
	}

	public NaviInfo[] createArray(int size) {
		return new NaviInfo[size];
	}

	public NaviInfo createItem(Parcel source) {
		return new NaviInfo(source);
	}
}
