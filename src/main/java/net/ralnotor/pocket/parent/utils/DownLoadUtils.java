/*
 * Queues a file download with the system DownloadManager and returns the id it assigns.
 */
package net.ralnotor.pocket.parent.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * 用系统的 DownloadManager 下载新版本
 */
public class DownLoadUtils {
	private Context context;

	private DownLoadUtils(Context context) {
		// Keeps only the application context, so holding this object does not keep an activity
		// alive.
		this.context = context.getApplicationContext();
	}

	public static DownLoadUtils getInstance(Context context) {
		return new DownLoadUtils(context);
	}

	public long DownLoad(String url) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
				Uri.parse(url).getLastPathSegment());
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		return dm.enqueue(request);
	}
}
