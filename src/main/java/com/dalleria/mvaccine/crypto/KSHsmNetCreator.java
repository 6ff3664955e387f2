/*
 * Parcelable creator that ignores the parcel's contents and returns the shared
 * KSHsmNet.currentInstance instead of building a new object.
 */
package com.dalleria.mvaccine.crypto;

import android.os.Parcel;
import android.os.Parcelable;

final class KSHsmNetCreator implements Parcelable.Creator {

	@Override
	public KSHsmNet createFromParcel(Parcel source) {
		return KSHsmNet.currentInstance;
	}

	@Override
	public KSHsmNet[] newArray(int size) {
		return new KSHsmNet[size];
	}
}
