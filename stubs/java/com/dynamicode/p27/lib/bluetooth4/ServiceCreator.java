/* Stand-in for the dynamicode P27 reader SDK's Parcelable creator of ServiceParcel. */
package com.dynamicode.p27.lib.bluetooth4;

import android.os.Parcel;
import android.os.Parcelable;

class ServiceCreator implements Parcelable.Creator<ServiceParcel> {
    @Override
    public ServiceParcel createFromParcel(Parcel in) {
        return new ServiceParcel(in);
    }

    @Override
    public ServiceParcel[] newArray(int size) {
        return new ServiceParcel[size];
    }
}
