/* Stand-in for the itron audio card-reader SDK's TransationNum: one field of a transaction's data. */
package com.itron.protol.android;

public class TransationNum {
    private String num;

    public void setNum(String num) {
        this.num = num;
    }

    public String getNum() {
        return num;
    }
}
