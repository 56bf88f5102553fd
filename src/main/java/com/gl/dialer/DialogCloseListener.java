/*
 * View click listener that dismisses the DialTypeDialog it was given; DialUtils uses it for the
 * cancel button.
 */
package com.gl.dialer;

import android.view.View;

class DialogCloseListener implements View.OnClickListener {
    private final DialTypeDialog dialog;

    DialogCloseListener(DialTypeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
