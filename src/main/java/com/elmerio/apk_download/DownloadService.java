package com.elmerio.apk_download;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载服务
 *
 */
public class DownloadService extends Service {	
	/** p1、p2 收到可以开始下载的消息后由下面发给下载服务，然后service开始执行下载任务
	 * p3 下载中的状态由下载服务持续发送到下面
	 * p4 通知主界面开始重试**/ 
	public static final String ACTION_DOWNLOAD = "DOWNLOAD";
	public static final String ACTION_STOP = "STOP";
	public static final String ACTION_UPDATE = "UPDATE";
	public static final String ACTION_STATE = "STATE";
	public static final String ACTION_RETRY = "RETRY";
	public static final int MSG_INIT = 0;
	public static final int MSG_RETRY = 1;
	/**
	 * Files go under the app's obb folder on external storage. mkdir below creates only this last
	 * directory, so its parent must already exist.
	 */
	public static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/" + DBHelper.getPackageName();
	private static DownloadTask mTask;
	MyHandler mHandler = new MyHandler(this);
	/**
	 * Retry budget sent with each ACTION_RETRY broadcast. Each failed init or download lowers it by one, and
	 * only a successful length fetch resets it to 2.
	 */
	private static int retryCnt = 2;
	/** True from an init thread's start until the handler takes its init or retry message. */
	private static boolean mIniting;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//p1、p2收到可以开始下载的消息后由下面发给下载服务，然后service开始执行下载任务 		
		//重复点击下载也只执行一次
		if(intent != null && intent.getAction() != null){
			if (ACTION_DOWNLOAD.equals(intent.getAction())) {
				// A new init starts only when no init is running and there is no task or the current
				// one is paused or finished, so repeated download intents during a download are ignored.
				if(!mIniting && (mTask == null || mTask.isPause || mTask.isFinished)){
					FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
					// 先初始化
					mIniting = true;
					new InitThread(fileInfo).start();
				}
			} else if (ACTION_STOP.equals(intent.getAction())) {
				// Stop only affects a running task, and it pauses it by setting the flag rather
				// than dropping it.
				if(mTask != null && !mTask.isPause && !mTask.isFinished){
					FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
					Log.d("\ufffd\ufffd\ufffd\ufffd", "ACTION_STOP:" + fileInfo.toString());
					if (null != mTask) {
						mTask.isPause = true;
					}
				}
			}
		}
		
		// The default result lets the system restart the service with a null intent, which the
		// null check above tolerates.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	static class MyHandler extends Handler {
		WeakReference<DownloadService> mService;

		MyHandler(DownloadService service) {
			mService = new WeakReference<DownloadService>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			DownloadService service = mService.get();
			mIniting = false;
			switch (msg.what) {
			//p3 下载中的状态由下载服务发送到下面
			case MSG_INIT:
				FileInfo fileInfo = (FileInfo) msg.obj;
				// 启动下载任务
				Intent intent = new Intent(ACTION_STATE);
				service.sendBroadcast(intent);
				// mTask is static and is read by onStartCommand to decide whether a new download
				// may start.
				mTask = new DownloadTask(service, fileInfo);
				mTask.download();
				break;
			//p4 通知主界面开始重试
			case MSG_RETRY:
				retryCnt--;
				// Clearing the task lets the next download intent pass the gate in onStartCommand.
				mTask = null;
				Intent retry = new Intent(ACTION_RETRY);
				retry.putExtra("count", retryCnt);
				service.sendBroadcast(retry);
				break;
			}
		}
	}

	/** 初始化进度的线程 */
	private class InitThread extends Thread {
		private FileInfo mFileInfo = null;
		public InitThread(FileInfo file) {
			mFileInfo = file;
		}
		public void run() {
			HttpURLConnection conn = null;
			RandomAccessFile raf = null;
			try {
				URL url = new URL(ObbHelper.getInstance().getURL());
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(3000);
				conn.setReadTimeout(3000);
				conn.setRequestMethod("GET");
				//文件长度
				int length = -1;
				if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
					// 获取长度
					length = conn.getContentLength();
				}
				// A non-200 response or an unknown length posts a retry, as a failed connection does.
				if (length <= 0) {
					mHandler.obtainMessage(MSG_RETRY, null).sendToTarget();
					return;
				}
				//获取长度成功,重试次数复位
				retryCnt = 2;
				File dir = new File(DOWNLOAD_PATH);
				if (!dir.exists()) {
					dir.mkdir();
				}
				// 创建文件
				File file = new File(ObbHelper.getInstance().getObbPath());
				if(!file.exists()){
					file.createNewFile();
				}
				raf = new RandomAccessFile(file, "rwd");
				// Preallocates the file to the full content length before the download task is
				// created.
				raf.setLength(length);
				mFileInfo.setLength(length);
				mHandler.obtainMessage(MSG_INIT, mFileInfo).sendToTarget(); 
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including a 3000 ms connect or read timeout, posts a retry.
				mHandler.obtainMessage(MSG_RETRY, null).sendToTarget();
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
	};

}
