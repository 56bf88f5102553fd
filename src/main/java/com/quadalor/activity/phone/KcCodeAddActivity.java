/*
 * Area-code settings screen: it shows the title bar with a back button, the stored "codesetting"
 * value (defaulting to "0755" when unset), an input field and a confirm button. The button is
 * wired to AreaCodeClickListener, built with this activity. The static accessors give outside code
 * the context, the input field and the areaCode value.
 */
package com.quadalor.activity.phone;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gl.dialer.AreaCodeClickListener;
import com.quadalor.activity.KcBaseActivity;
import com.quadalor.base.KcUserConfig;
import com.yuntongdianhua.R;

/**
 * 区号设置Activity.
 */
public class KcCodeAddActivity extends KcBaseActivity {

    /**
     * Holds the activity itself, captured during construction, so outside code can get it through
     * getCodeContext.
     */
    private Context codeContext = this;

    private Button confirmButton;

    private EditText codeInputView;

    private String areaCode;

    /**
     * Created during field initialisation with this activity; it only takes effect once initViews
     * attaches it to the confirm button.
     */
    private View.OnClickListener confirmClickListener = new AreaCodeClickListener(
            this);

    private TextView infoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kc_code_setting);
        initTitleNavBar();
        showLeftNavaBtn(R.drawable.title_back_jt);
        mTitleTextView.setText("区号设置");
        initViews();
    }

    private void initViews() {
        codeInputView = (EditText) findViewById(R.id.Inputcode);
        infoView = (TextView) findViewById(R.id.addcode_info);
        infoView.setText("设置区号后拨打固话可不用加拨该区号，您当前设置区号为："
                + KcUserConfig.getDataString(codeContext,
                "codesetting", "0755"));
        confirmButton = (Button) findViewById(R.id.DocodeButton);
        confirmButton.setOnClickListener(confirmClickListener);
    }

    public static void setAreaCode(KcCodeAddActivity kcCodeAddActivity,
                                      String str) {
        kcCodeAddActivity.areaCode = str;
    }

    public static String getAreaCode(KcCodeAddActivity kcCodeAddActivity) {
        return kcCodeAddActivity.areaCode;
    }

    public static Context getCodeContext(KcCodeAddActivity kcCodeAddActivity) {
        return kcCodeAddActivity.codeContext;
    }

    public static EditText getCodeInputView(
            KcCodeAddActivity kcCodeAddActivity) {
        return kcCodeAddActivity.codeInputView;
    }

}
