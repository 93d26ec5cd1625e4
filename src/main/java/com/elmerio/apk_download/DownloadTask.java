package com.elmerio.apk_download;

import android.content.Context;

public class DownloadTask {
	public boolean isPause;
	public boolean isFinished;

	public DownloadTask(Context context, FileInfo fileInfo) {
	}

	public void download() {
	}
}
