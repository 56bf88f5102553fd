/*
 * Clickable text span that opens KcFavourableActivity from the context it was built with;
 * DialUtils.showPromotion attaches it to the promotion link label.
 */
package com.gl.dialer;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.quadalor.activity.service.KcFavourableActivity;

class FavourableSpan extends ClickableSpan {
    private final Context context;

    FavourableSpan(Context context) {
        this.context = context;
    }


    @Override
    public void onClick(View widget) {
        Intent intent = new Intent();
        intent.setClass(context, KcFavourableActivity.class);
        context.startActivity(intent);
    }
}
