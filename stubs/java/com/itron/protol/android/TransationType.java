/* Stand-in for the itron audio card-reader SDK's TransationType: one field of a transaction's data. */
package com.itron.protol.android;

public class TransationType {
    private String type;

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
