/*
 * Holds the entries of one call log group under the name, number and localName copied from the
 * CallLogRecord given to the constructor.
 */
package com.gl.dialer;

import java.util.ArrayList;
import java.util.List;

/**
 * 同一号码的通话记录，最新的一条在最前
 */
public class CallLogGroup {
    public final String name;
    public final String number;
    public final String localName;
    private final List<CallLogEntry> entries = new ArrayList<CallLogEntry>();

    public CallLogGroup(CallLogRecord record) {
        this.name = record.name;
        this.number = record.number;
        this.localName = record.localName;
    }

    /**
     * Returns the internal list itself, so callers add and read entries directly.
     */
    public List<CallLogEntry> getEntries() {
        return entries;
    }
}
