/*
 * Content observer whose onChange callback, delivered through the given handler, starts the core
 * service's background task for the service it was built with.
 */
package com.gl.dialer;

import android.database.ContentObserver;
import android.os.Handler;

import com.quadalor.service.KcCoreService;

public class CoreServiceObserver extends ContentObserver {
    final KcCoreService service;

    public CoreServiceObserver(KcCoreService service, Handler h) {
        super(h);
        this.service = service;
    }

    @Override
    public void onChange(boolean selfChange) {
        KcCoreService.startBackgroundTask(service);
    }
}
