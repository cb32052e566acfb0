/* Stand-in for the dynamicode P27 reader SDK's DcBle: one BLE event (action, status, message, payload) passed to a BleEventListener. */
package com.dynamicode.p27.lib.bluetooth4;

public class DcBle {
    private int action;
    private int status;
    private String msg;
    private Object biz;

    public int getAction() { return action; }
    public void setAction(int action) { this.action = action; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public Object getBiz() { return biz; }
    public void setBiz(Object biz) { this.biz = biz; }
}
