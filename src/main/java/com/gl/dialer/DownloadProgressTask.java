/*
 * Timer task that sends an ApkDownloadThread's progress to that thread's Handler on each tick.
 */
package com.gl.dialer;

import android.os.Bundle;
import android.os.Message;

import com.quadalor.service.KcCoreService;

import java.util.TimerTask;

class DownloadProgressTask extends TimerTask {
    final ApkDownloadThread owner;

    DownloadProgressTask(ApkDownloadThread apkdownloadthread) {
        owner = apkdownloadthread;
    }

    @Override
    public void run() {
        Message message = owner.handler.obtainMessage();
        Bundle bundle = new Bundle();
        // Finished means a known non-zero total has been reached. E.g. 5000 of 5000 bytes cancels
        // the timer and sends 101 with filePath, while 1200 of 5000, or any count while the total
        // is still 0, sends 100 with dlsize and maxsize.
        if (owner.totalSize != 0 && owner.downloadedSize >= owner.totalSize) {
            owner.timer.cancel();
            bundle.putString("filePath", KcCoreService.SavePath + owner.fileName);
            message.setData(bundle);
            message.what = 101;
        } else {
            bundle.putInt("dlsize", owner.downloadedSize);
            bundle.putInt("maxsize", owner.totalSize);
            message.setData(bundle);
            message.what = 100;
        }
        owner.handler.sendMessage(message);
    }
}
