/*
 * Dialog button listener that holds a prepared call and, when clicked, resumes the dial flow
 * through DialUtils.dialByUserType.
 */
package com.gl.dialer;

import android.content.Context;
import android.content.DialogInterface;

class DialClickListener implements DialogInterface.OnClickListener {
    private final String calledName;
    private final String calledNum;
    private final String localName;
    private final Context context;

    DialClickListener(String calledName, String newCalledNum, String localName, Context context) {
        this.calledName = calledName;
        // Receives the number after DialUtils.dial has normalised it.
        this.calledNum = newCalledNum;
        this.localName = localName;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DialUtils.dialByUserType(calledName, calledNum, localName, context);
    }
}
