/*
 * View saved state that adds one int after the base View state in the parcel. The constructor
 * reads fields in the same order that writeToParcel writes them.
 */
package com.mivorio.dev236164.app241598;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState {
	public static final Parcelable.Creator CREATOR = new SavedStateCreator();

	int savedValue;

	private SlidingPanel$SavedState(Parcel source) {
		super(source);
		this.savedValue = source.readInt();
	}

	/**
	 * Forwards to the private constructor, so other classes in the package can build instances
	 * from a parcel.
	 */
	SlidingPanel$SavedState(Parcel source, byte marker) {
		this(source);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		// Must stay after the superclass write, because the constructor reads the int only after
		// super has read its state.
		out.writeInt(savedValue);
	}
}
