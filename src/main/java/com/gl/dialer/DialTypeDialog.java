/*
 * Bottom-sheet style dialog with three buttons and the Dialog style. The button texts must be set
 * first. prepare then loads the layout and applies those texts, and listeners can be attached only
 * after prepare. afterShow stretches the shown window to full width and pins it to the bottom.
 */
package com.gl.dialer;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.yuntongdianhua.R;

/**
 * 选择拨打方式的三按钮对话框
 */
public class DialTypeDialog extends Dialog {
    /**
     * The texts are held until prepare copies them onto the buttons, so setting a text after
     * prepare does not change its button.
     */
    private String firstText;
    private String secondText;
    private String cancelText;
    /**
     * The buttons stay null until prepare runs, so a listener setter called earlier throws
     * NullPointerException.
     */
    private Button firstButton;
    private Button secondButton;
    private Button cancelButton;

    public DialTypeDialog(Context context) {
        super(context, R.style.Dialog);
    }

    public void setFirstButtonText(String text) {
        firstText = text;
    }

    public void setSecondButtonText(String text) {
        secondText = text;
    }

    public void setCancelButtonText(String text) {
        cancelText = text;
    }

    /**
     * 加载布局并填入按钮文字，须在设置监听器之前调用
     */
    public void prepare() {
        setContentView(R.layout.kc_dial_type_dialog);
        firstButton = (Button) findViewById(R.id.dial_type_first_btn);
        secondButton = (Button) findViewById(R.id.dial_type_second_btn);
        cancelButton = (Button) findViewById(R.id.dial_type_cancel_btn);
        // A text left null shows its button with no label.
        firstButton.setText(firstText);
        secondButton.setText(secondText);
        cancelButton.setText(cancelText);
    }

    public void setFirstButtonListener(View.OnClickListener listener) {
        firstButton.setOnClickListener(listener);
    }

    public void setSecondButtonListener(View.OnClickListener listener) {
        secondButton.setOnClickListener(listener);
    }

    public void setCancelButtonListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    /**
     * 显示后让对话框铺满屏幕宽度并停在底部
     */
    public void afterShow() {
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
    }
}
