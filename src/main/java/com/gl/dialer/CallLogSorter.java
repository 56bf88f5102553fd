/*
 * Rebuilds the shared display list of call-log groups in newest-first order from
 * KcCoreService.callLogs.
 */
package com.gl.dialer;

import android.os.Build;

import com.quadalor.base.GetContactStringAbstract;
import com.quadalor.service.KcCoreService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 通话记录排序助手
 *
 */
public class CallLogSorter {
    public static GetContactStringAbstract contactHelper = GetContactStringAbstract.InitialGetContact();
    public static int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
    
    /**
     * 排序通话记录
     */
    public static void sortCallLogs(){
        List<CallLogGroup> tempViewList = new ArrayList<CallLogGroup>();
        // Sorting a copy leaves KcCoreService.callLogs in its original order.
        tempViewList.addAll(KcCoreService.callLogs);
        Collections.sort(tempViewList, new CallLogComparator());
        // The display list is cleared and refilled in place, so anything holding that list object
        // sees the new order.
        KcCoreService.callLogViewList.clear();
        KcCoreService.callLogViewList.addAll(tempViewList);
    }
}
