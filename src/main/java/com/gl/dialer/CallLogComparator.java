/*
 * Orders call-log groups newest first for Collections.sort.
 */
package com.gl.dialer;

import java.util.Comparator;

/**
 * 通话记录比较器:按各组第一条记录的日期比较,逆序排序
 * */
class CallLogComparator implements Comparator {
	public int compareCallLogs(CallLogGroup cl1, CallLogGroup cl2) {
		int ret = 0;
		// Each group needs at least one entry; first-entry dates 200 and 100 give -1, so 200 sorts
		// first.
		if (cl1.getEntries().get(0).date < cl2.getEntries().get(0).date) {
			ret = 1;
		} else if (cl1.getEntries().get(0).date > cl2.getEntries().get(0).date) {
			ret = -1;
		}
		return ret;
	}

	@Override
	public int compare(Object obj1, Object obj2) {
		return compareCallLogs((CallLogGroup) obj1, (CallLogGroup) obj2);
	}
}
