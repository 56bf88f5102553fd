/*
 * Click listener for the first button of the dial-type dialog; it starts a call through
 * DialUtils.dialDirectCall and then dismisses the dialog.
 */
package com.gl.dialer;

import android.content.Context;
import android.view.View;

class DirectDialListener implements View.OnClickListener {
    private final String calledName;
    private final String calledNum;
    private final String localName;
    private final Context context;
    /**
     * The dialog this button belongs to, closed after dialling starts.
     */
    private final DialTypeDialog dialog;

    DirectDialListener(String calledName, String calledNum, String localName, Context context, DialTypeDialog dialog) {
        this.calledName = calledName;
        this.calledNum = calledNum;
        this.localName = localName;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        DialUtils.dialDirectCall(calledName, calledNum, localName, context);
        dialog.dismiss();
    }
}
