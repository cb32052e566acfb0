/* Stand-in for the itron audio card-reader SDK's TransationCurrencyCode: one field of a transaction's data. */
package com.itron.protol.android;

public class TransationCurrencyCode {
    private String code;

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
