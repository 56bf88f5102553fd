/*
 * Dialog button listener used by DialUtils.dial when no account is set up; clicking opens
 * KcWelcomeNewLoginActivity from the stored context.
 */
package com.gl.dialer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.quadalor.activity.sildingscreen.KcWelcomeNewLoginActivity;

class LoginClickListener implements DialogInterface.OnClickListener {
    private final Context context;

    LoginClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(context, KcWelcomeNewLoginActivity.class);
        context.startActivity(i);
    }
}
