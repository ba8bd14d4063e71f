/*
 * Builds Button objects and arrays for Android's Parcelable unmarshalling. The untyped Creator
 * methods forward to typed helpers, which call Button's Parcel constructor.
 */
package com.dorvira.vvave.service.message;

import android.os.Parcel;
import android.os.Parcelable;

final class ButtonCreator implements Parcelable.Creator {

		public Object createFromParcel(Parcel source) {
			return createButton(source);
		}

		public Object[] newArray(int size) {
			return newButtonArray(size);
		}
		
		public Button createButton(Parcel source) {
			return new Button(source);
		}

		public Button[] newButtonArray(int size) {
			return new Button[size];
		}
}
