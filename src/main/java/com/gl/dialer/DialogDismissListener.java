/*
 * Dialog button listener that dismisses its dialog; DialUtils.showConfirmDialog uses it for the
 * negative button.
 */
package com.gl.dialer;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
