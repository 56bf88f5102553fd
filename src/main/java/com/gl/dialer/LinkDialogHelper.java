/*
 * Shows an information dialog whose message, placed in a scrolling text view, has clickable links.
 */
package com.gl.dialer;

import android.app.AlertDialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 显示超链接提示框
 */
public class LinkDialogHelper {
    private Context context = null;

    public LinkDialogHelper(Context context) {
        this.context = context;
    }

    private ScrollView createLinkifiedView(String msg) {
        ScrollView svw = new ScrollView(context);
        TextView textView = new TextView(context);
        SpannableString spannableString = new SpannableString(msg);
        // Linkify.ALL marks web addresses, email addresses, phone numbers and map addresses, and
        // LinkMovementMethod lets taps on them open their targets.
        Linkify.addLinks(spannableString, Linkify.ALL);
        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Padding is in pixels: left 14, top 2, right 10, bottom 12.
        svw.setPadding(14, 2, 10, 12);
        svw.addView(textView);
        return svw;
    }

    public void showAlert(String title, String msg) {
        ScrollView sv = createLinkifiedView(msg);
        // OK has no listener, so tapping it only closes the dialog; back also cancels it.
        new AlertDialog.Builder(context).setTitle(title).setCancelable(true)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(android.R.string.ok, null).setView(sv)
                .create().show();
    }

}
