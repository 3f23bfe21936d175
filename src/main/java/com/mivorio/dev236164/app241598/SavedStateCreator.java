/*
 * The Parcelable framework calls this creator to rebuild SlidingPanel$SavedState objects from a
 * parcel and to allocate arrays of them.
 */
package com.mivorio.dev236164.app241598;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a SlidingPanel$SavedState from a parcel.
 */
final class SavedStateCreator
    implements Parcelable.Creator
{

    SavedStateCreator()
    {
    }

    @Override
    public final Object createFromParcel(Parcel in)
    {
        return new SlidingPanel$SavedState(in, (byte)0);
    }

    @Override
    public final Object[] newArray(int size)
    {
        // An array of nulls for the framework to fill.
        return new SlidingPanel$SavedState[size];
    }
}
