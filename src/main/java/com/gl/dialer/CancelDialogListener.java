/*
 * Dialog button listener that just dismisses the dialog it belongs to.
 */
package com.gl.dialer;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
