/* Stand-in for the itron audio card-reader SDK's TransactionInfo: the transaction data sent with a card command. */
package com.itron.protol.android;

public class TransactionInfo {
    private TransactionDateTime dateTime;
    private TransationCurrencyCode currencyCode;
    private TransationNum num;
    private TransationTime time;
    private TransationType type;

    public void setDateTime(TransactionDateTime dateTime) { this.dateTime = dateTime; }
    public void setCurrencyCode(TransationCurrencyCode currencyCode) { this.currencyCode = currencyCode; }
    public void setNum(TransationNum num) { this.num = num; }
    public void setTime(TransationTime time) { this.time = time; }
    public void setType(TransationType type) { this.type = type; }
    public TransactionDateTime getDateTime() { return dateTime; }
    public TransationCurrencyCode getCurrencyCode() { return currencyCode; }
    public TransationNum getNum() { return num; }
    public TransationTime getTime() { return time; }
    public TransationType getType() { return type; }
}
