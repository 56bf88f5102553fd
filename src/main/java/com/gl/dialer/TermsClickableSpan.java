/*
 * Clickable span for the terms link: each click shows the terms title and text from string
 * resources in an alert, through a new LinkDialogHelper.
 */
package com.gl.dialer;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import com.yuntongdianhua.R;

/**
 * “服务条款”链接：显示服务条款
 */
public class TermsClickableSpan extends ClickableSpan {
    private final Context context;

    public TermsClickableSpan(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        new LinkDialogHelper(context).showAlert(context.getString(R.string.service_terms_title),
                context.getString(R.string.service_terms_text));
    }
}
