/* Stand-in for nz's NzMsgObj: one message on a cloud phone's message channel (text and time stamp). */
package com.nz.msgtranslib;

public class NzMsgObj {

    private String msg;
    private long ts;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    @Override
    public String toString() {
        return "NzMsgObj{msg=" + msg + ", ts=" + ts + "}";
    }
}
