/*
 * Rebuilds Params from a Parcel for Android's Parcelable mechanism. The untyped Creator methods
 * forward to typed helpers that use Params's Parcel constructor.
 */
package com.dorvira.vvave.service.message;

import android.os.Parcel;
import android.os.Parcelable;

final class ParamsCreator implements Parcelable.Creator {
		public Object createFromParcel(Parcel source) {
			return createParams(source);
		}

		public Object[] newArray(int size) {
			return newParamsArray(size);
		}
		
		public Params createParams(Parcel source) {
			return new Params(source);
		}

		public Params[] newParamsArray(int size) {
			return new Params[size];
		}
}
