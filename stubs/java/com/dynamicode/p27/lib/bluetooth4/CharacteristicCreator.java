/* Stand-in for the dynamicode P27 reader SDK's Parcelable creator of CharacteristicParcel. */
package com.dynamicode.p27.lib.bluetooth4;

import android.os.Parcel;
import android.os.Parcelable;

class CharacteristicCreator implements Parcelable.Creator<CharacteristicParcel> {
    @Override
    public CharacteristicParcel createFromParcel(Parcel in) {
        return new CharacteristicParcel(in);
    }

    @Override
    public CharacteristicParcel[] newArray(int size) {
        return new CharacteristicParcel[size];
    }
}
