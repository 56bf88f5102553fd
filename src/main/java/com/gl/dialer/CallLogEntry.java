/*
 * One call time in a call log group; KC2011 reads it as epoch milliseconds.
 */
package com.gl.dialer;

/**
 * 通话记录组中的一条记录
 */
public class CallLogEntry {
    public final long date;

    public CallLogEntry(long date) {
        this.date = date;
    }
}
