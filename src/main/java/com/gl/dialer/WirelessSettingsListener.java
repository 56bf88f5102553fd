/*
 * Dialog button listener used by DialUtils.dial when no network is available; clicking opens the
 * system wireless settings screen through Settings.ACTION_WIRELESS_SETTINGS.
 */
package com.gl.dialer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class WirelessSettingsListener implements DialogInterface.OnClickListener {
    private final Context context;

    WirelessSettingsListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent callIntent = new Intent(
                Settings.ACTION_WIRELESS_SETTINGS);
        context.startActivity(callIntent);
    }
}
