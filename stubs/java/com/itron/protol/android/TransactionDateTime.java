/* Stand-in for the itron audio card-reader SDK's TransactionDateTime: one field of a transaction's data. */
package com.itron.protol.android;

public class TransactionDateTime {
    private String dateTime;

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDateTime() {
        return dateTime;
    }
}
