/*
 * Chainable builder that collects a title, a message and up to two button texts with their
 * listeners, then creates a KcCustomDialog. The values are read only when create runs, and each
 * create call makes a new dialog. Each button gets a ButtonListener that calls the given
 * DialogInterface listener with the dialog and the button id, then dismisses the dialog.
 */
package com.gl.dialer;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.quadalor.base.KcCustomDialog;

/**
 * 构建KcCustomDialog：按钮先调用其监听器，再关闭对话框
 */
public class CustomDialogBuilder {
    private final Context context;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    public CustomDialogBuilder(Context context) {
        this.context = context;
    }

    public CustomDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public CustomDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public CustomDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public CustomDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public KcCustomDialog create() {
        KcCustomDialog dialog = new KcCustomDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButtonName(positiveText);
        // The positive button is always wired, even when its text or listener is null.
        dialog.setPositiveButtonListener(new ButtonListener(dialog, positiveListener,
                DialogInterface.BUTTON_POSITIVE));
        // The negative button is set up only when its text is non-null, so a listener given with
        // null text is dropped.
        if (negativeText != null) {
            dialog.setNegativeButtonName(negativeText);
            dialog.setNegativeButtonListener(new ButtonListener(dialog, negativeListener,
                    DialogInterface.BUTTON_NEGATIVE));
        }
        return dialog;
    }

    /**
     * Adapts a View click to a DialogInterface.OnClickListener call; which is BUTTON_POSITIVE (-1)
     * or BUTTON_NEGATIVE (-2).
     */
    private static class ButtonListener implements View.OnClickListener {
        private final KcCustomDialog dialog;
        private final DialogInterface.OnClickListener listener;
        private final int which;

        ButtonListener(KcCustomDialog dialog, DialogInterface.OnClickListener listener, int which) {
            this.dialog = dialog;
            this.listener = listener;
            this.which = which;
        }

        @Override
        public void onClick(View v) {
            // A null listener just dismisses the dialog; otherwise the listener runs first, before
            // dismiss.
            if (listener != null) {
                listener.onClick(dialog, which);
            }
            dialog.dismiss();
        }
    }
}
