/*
 * Plain mutable holder for one dial attempt; every field is public and is set by the caller.
 */
package com.gl.dialer;

/**
 * 一次拨打的记录，由回拨界面写入KcCoreService.addCallLog
 */
public class CallLogRecord {
    public String name;
    public String number;
    public String localName;
    public long time;
    public String callType;
    public String callMode;
    public int status;
}
