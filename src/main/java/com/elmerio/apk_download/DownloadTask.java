package com.elmerio.apk_download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the expansion file on its own thread into the file that InitThread prepared, going on
 * from the saved position, and reports its progress (0-100) with ACTION_UPDATE's "finished".
 */
public class DownloadTask {
	public volatile boolean isPause;
	public volatile boolean isFinished;
	private Context mContext;
	private FileInfo mFileInfo;
	private DBHelper mDb;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public DownloadTask(Context context, FileInfo fileInfo) {
		mContext = context;
		mFileInfo = fileInfo;
		mDb = new DBHelper(context);
		mFileInfo.setFinished(mDb.getFinished(fileInfo.getFileName()));
		// kept from the start, so that a game closed before any progress goes on at its next start
		mDb.saveFinished(fileInfo.getFileName(), mFileInfo.getFinished());
	}

	public void download() {
		new Thread() {
			public void run() {
				load();
			}
		}.start();
	}

	private void load() {
		HttpURLConnection conn = null;
		RandomAccessFile raf = null;
		String name = mFileInfo.getFileName();
		long length = mFileInfo.getLength();
		long finished = mFileInfo.getFinished();
		try {
			conn = (HttpURLConnection) new URL(ObbHelper.getInstance().getURL()).openConnection();
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			if (finished > 0) {
				conn.setRequestProperty("Range", "bytes=" + finished + "-");
			}
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// the whole file came
				finished = 0;
			} else if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			raf = new RandomAccessFile(ObbHelper.getInstance().getObbPath(), "rwd");
			raf.seek(finished);
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[4096];
			int progress = (int) (finished * 100 / length);
			for (int len; (len = in.read(buffer)) != -1;) {
				raf.write(buffer, 0, len);
				finished += len;
				mFileInfo.setFinished(finished);
				if (finished * 100 / length > progress && finished < length) {
					progress = (int) (finished * 100 / length);
					mDb.saveFinished(name, finished);
					sendUpdate(progress);
				}
				if (isPause) {
					mDb.saveFinished(name, finished);
					return;
				}
			}
			isFinished = true;
			mDb.delete(name);
			sendUpdate(100);
		} catch (Exception e) {
			e.printStackTrace();
			// keeps its place and asks the game, as InitThread does, for the next ACTION_DOWNLOAD,
			// which goes on from there
			mDb.saveFinished(name, finished);
			isPause = true;
			((DownloadService) mContext).mHandler.obtainMessage(DownloadService.MSG_RETRY).sendToTarget();
		} finally {
			try {
				if (raf != null) {
					raf.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	private void sendUpdate(int progress) {
		final Intent intent = new Intent(DownloadService.ACTION_UPDATE).putExtra("finished", progress);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mContext.sendBroadcast(intent);
			}
		});
	}
}
