/* Stand-in for the itron audio card-reader SDK's TransationTime: one field of a transaction's data. */
package com.itron.protol.android;

public class TransationTime {
    private String time;

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }
}
