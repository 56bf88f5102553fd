/*
 * Finds the called number's region by the longest matching prefix in the tab-separated asset file
 * area_codes.txt. The file is read again on every run. The result is sent to the callback screen's
 * handler as message 100, in a Bundle under the key local.
 */
package com.gl.dialer;

import android.os.Bundle;
import android.os.Message;

import com.quadalor.activity.phone.KcCallScreenActivity;
import com.quadalor.base.CustomLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 按号码前缀在assets/area_codes.txt中查找被叫号码的归属地，结果以msgSetLocalName发给回拨界面
 */
public class LocalAreaLookupTask implements Runnable {
    /** KcCallScreenActivity的msgSetLocalName */
    private static final int MSG_SET_LOCAL_NAME = 100;

    private final KcCallScreenActivity activity;

    public LocalAreaLookupTask(KcCallScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String number = KcCallScreenActivity.getCalledNumber(activity);
        // Strips the +86 country code so the number matches prefixes in their national form.
        if (number.startsWith("+86")) {
            number = number.substring(3);
        }
        // This default is kept when no row matches or the file cannot be read.
        String local = "未知归属地";
        int longest = 0;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    KcCallScreenActivity.getActivityContext(activity).getAssets().open("area_codes.txt"), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Rows that do not have exactly one tab are skipped; an empty prefix matches
                    // any number but never beats the starting length of 0.
                    String[] row = line.split("\t");
                    // 取最长的匹配前缀
                    if (row.length == 2 && number.startsWith(row[0]) && row[0].length() > longest) {
                        // For example, with rows 139→A and 1391→B and a number starting 13912, A
                        // is taken at length 3 and then replaced by B at length 4. Among rows of
                        // equal length the first one wins.
                        longest = row[0].length();
                        local = row[1];
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            CustomLog.e("LocalAreaLookupTask", e.toString());
        }
        // The message is sent in every case, so the screen always gets a name.
        Message msg = KcCallScreenActivity.getBaseHandler(activity).obtainMessage(MSG_SET_LOCAL_NAME);
        Bundle bundle = new Bundle();
        bundle.putString("local", local);
        msg.setData(bundle);
        msg.sendToTarget();
    }
}
