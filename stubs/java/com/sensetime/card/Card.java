/* Stand-in for the SenseTime card SDK's Card: the common type of a recognised card (ID card, bank card). */
package com.sensetime.card;

import android.os.Parcelable;

public abstract class Card implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}
