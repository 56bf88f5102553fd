/*
 * Downloads one file on its own thread while a timer task reports progress to a Handler once a
 * second. run schedules DownloadProgressTask and then calls downloadFile. downloadFile stores the
 * chosen save directory in the shared KcCoreService.SavePath, streams the body into temp.tmp, and
 * renames that file to the final name only when the byte count matches. The task reads
 * downloadedSize, totalSize, fileName and timer straight from this object.
 */
package com.gl.dialer;

import android.os.Handler;

import com.quadalor.KcApplication;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcHttpTools;
import com.quadalor.service.KcCoreService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;

public class ApkDownloadThread extends Thread {

	Timer timer = null;
	Handler handler = null;
	/**
	 * Kept as the name when the URL has no slash.
	 */
	String fileName = "kc2011.apk";

	int downloadedSize = 0;
	/**
	 * Stays 0 until a response below 400 arrives; the progress task treats 0 as unfinished.
	 */
	int totalSize = 0;

	private String url;

	public ApkDownloadThread(String url, Handler handler) {
		this.url = url;
		this.handler = handler;
		timer = new Timer();
	}

	public synchronized void downloadFile(String fileUrl) {
		// A null or one-character URL does nothing at all.
		if (null != fileUrl && fileUrl.length() >= 2) {

			// The text after the last slash becomes the name, e.g. a URL ending in /app.apk saves
			// as app.apk.
			int endIndex = fileUrl.lastIndexOf("/");
			if (endIndex >= 0 && endIndex != fileUrl.length()) {
				fileName = fileUrl.substring(endIndex + 1);
			}
			if(KcHttpTools.isExistsSDcard()){
				KcCoreService.SavePath = KcCoreService.mWldhFilePath;
			}else{
				KcCoreService.SavePath = KcApplication.getContext().getFilesDir().getPath() + File.separator;
			}
			
			File filep = new File(KcCoreService.SavePath);
			if (!filep.exists()) {
				filep.mkdir();
			}

			if (null != KcCoreService.SavePath
					&& "" != KcCoreService.SavePath) {
				File minstallfile = new File(KcCoreService.SavePath + fileName);
				// An existing file is not fetched again; the timer stops and 101 is sent without
				// the filePath bundle that DownloadProgressTask adds to its own 101.
				if (!minstallfile.exists()) {
					File minstalltemp = new File(KcCoreService.SavePath + "temp.tmp");
					try {
						URL url = new URL(fileUrl);
						try {
							HttpURLConnection conn = (HttpURLConnection) url
									.openConnection();
							InputStream is = conn.getInputStream();

							FileOutputStream fos = new FileOutputStream(
									minstalltemp);
							int len;
							int size = conn.getContentLength();
							int pos = 0;
							byte[] bufc = new byte[1024 * 2];
							conn.connect();
							if (conn.getResponseCode() < 400) {
								totalSize = Math.max(size, 0);
								while ((len = is.read(bufc)) != -1) {
									downloadedSize += len;
									fos.write(bufc, 0, len);
									pos += len;
								}
								// A chunked reply has no Content-Length; its size is known at its end.
								if (size < 0) {
									// Setting totalSize here lets the next progress tick see the
									// download as finished.
									size = totalSize = pos;
								}
							}
							// Only a full transfer replaces the target file; otherwise the bytes
							// stay in temp.tmp.
							if (pos == size) {
								minstalltemp.renameTo(minstallfile);
							}
							conn.disconnect();
							fos.flush();
							fos.close();
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				} else {
					timer.cancel();
					handler.sendEmptyMessage(101);
				}
			} else {
				CustomLog.i("DownLoadThread","无法取得保存apk的路径!");
			}
		}
	}

	@Override
	public void run() {
		super.run();
		timer.schedule(new DownloadProgressTask(this), 0, 1000);

		downloadFile(url);
	}
}
