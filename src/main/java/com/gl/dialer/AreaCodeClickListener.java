/*
 * Checks the area code typed on the area code screen. An empty or malformed value only shows a
 * toast; a valid one is saved under the codesetting key, confirmed with a toast, and the screen is
 * closed.
 */
package com.gl.dialer;

import android.view.View;
import android.widget.Toast;

import com.quadalor.activity.phone.KcCodeAddActivity;
import com.quadalor.base.KcUserConfig;

/**
 * 区号设置界面的确定按钮：检查并保存区号
 */
public class AreaCodeClickListener implements View.OnClickListener {
    private final KcCodeAddActivity activity;

    public AreaCodeClickListener(KcCodeAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String code = KcCodeAddActivity.getCodeInputView(activity).getText().toString().trim();
        // The code is stored on the activity before any check, so that field also holds empty or
        // rejected input.
        KcCodeAddActivity.setAreaCode(activity, code);
        if (code.length() == 0) {
            Toast.makeText(KcCodeAddActivity.getCodeContext(activity), "请输入区号", Toast.LENGTH_SHORT).show();
        } else if (!code.matches("0[1-9]\\d{1,2}")) {
            Toast.makeText(KcCodeAddActivity.getCodeContext(activity), "区号格式不正确，如0755", Toast.LENGTH_SHORT).show();
        } else {
            KcUserConfig.setData(KcCodeAddActivity.getCodeContext(activity), "codesetting", code);
            Toast.makeText(KcCodeAddActivity.getCodeContext(activity), "区号设置成功", Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }
}
