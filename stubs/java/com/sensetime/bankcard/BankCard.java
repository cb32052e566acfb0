/* Stand-in for the SenseTime bank card SDK's BankCard: the card number read from a bank card. */
package com.sensetime.bankcard;

import android.os.Parcel;

import com.sensetime.card.Card;

public class BankCard extends Card {
    private final String cardNumber;

    BankCard(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardNumber);
    }

    public static final Creator<BankCard> CREATOR = new Creator<BankCard>() {
        @Override
        public BankCard createFromParcel(Parcel source) {
            return new BankCard(source.readString());
        }

        @Override
        public BankCard[] newArray(int size) {
            return new BankCard[size];
        }
    };
}
