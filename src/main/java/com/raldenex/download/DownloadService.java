/*
 * Downloads an update package in the background and then hands it to the system installer.
 * onStartCommand starts one download at a time, guarded by onPending. initView posts an ongoing
 * notification with a custom progress layout, and a worker thread streams the file to disk. The
 * worker reports through sendNotifMsg, which broadcasts the percentage and queues a message so
 * downloadNotifHandler updates the notification on the main thread. Reaching 100 cancels the
 * notification and stops the service; a failure shows a separate notification.
 */
package com.raldenex.download;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.app.raldenex.R;
import com.raldenex.uitils.RequestContants;
import com.raldenex.uitils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadService extends Service {
	protected static final String TAG = "DownloadService";
	private NotificationManager manager;
	private Notification notification;
	int fileSize;
	int downLoadFileSize;
	private int contentCount = 0;

	/**
	 * Built with the no-argument constructor while the service object is created, so it runs on
	 * the main thread's looper; msg.what 0 starts, 1 updates and 2 reports failure.
	 */
	private Handler downloadNotifHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Thread this_thread = Thread.currentThread();
			// interrupted() tests and clears the current thread's flag; when the flag is set, the
			// message is skipped.
			if (!this_thread.interrupted()) {
				switch (msg.what) {
				case 0:
					notification.contentView.setTextViewText(R.id.progress_show,
											"0%");
					notification.contentView.setProgressBar(
											R.id.progress_loading_bar, 100,
											contentCount, false);
					manager.notify(0, notification);
					break;
				case 1:
					notification.contentView.setProgressBar(
											R.id.progress_loading_bar, 100,
											contentCount, false);
					notification.contentView.setTextViewText(R.id.progress_show,
											contentCount + "%");
					manager.notify(0, notification);
					if (contentCount == 100) {
						notification.tickerText = "\"皮肤宝\"下载完成";
						manager.cancel(0);
						stopSelf();
					}
					break;
				case 2: // 下载失败
					{
						showNotification();
						break;
				}
				}
			}
			super.handleMessage(msg);
		}

	};
	
    protected void showNotification() {  
    	CharSequence contentTitle = "\"扫位\"更新失败";
    	CharSequence contentText = "下载超时，请稍后重试！";
    	String ticker = contentText.toString();
        Notification cNotification = new Notification(getNotificationIcon(),  
                ticker, System.currentTimeMillis());  
        cNotification.icon = R.drawable.ic_launcher;  
  
        cNotification.setLatestEventInfo(this, contentTitle, contentText,  
                null);  
        manager.notify(0, cNotification);  
    }
	private AtomicBoolean onPending = new AtomicBoolean(false);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		manager.cancel(0);
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A second start while a download runs only shows a toast; onPending is reset in the
		// worker's finally block.
		if (onPending.get()) {
			ToastUtils.show(DownloadService.this, "更新正在进行中");
		} else {
			onPending.set(true);
			initView();
			downloadApkFile();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@TargetApi(Build.VERSION_CODES.BASE)
	@SuppressWarnings("deprecation")
	protected void initView() {
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		CharSequence noticeText = "\"皮肤\"下载更新...";
		long when = System.currentTimeMillis();
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(getNotificationIcon()).setContentText(noticeText)
				.setWhen(when);
		notification = mBuilder.build();
		RemoteViews contentView = new RemoteViews(this.getPackageName(),
				R.layout.common_notify_loading);
		notification.contentView = contentView;
		// FLAG_ONGOING_EVENT keeps the user from swiping the progress notification away; it shares
		// id 0 with the failure notification.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		manager.notify(0, notification);
		
		// 广播当前下载进度
		intent.putExtra("count", contentCount);
		sendBroadcast(intent);
		Log.e("初始化的initView方法", "api__sendNotifMsg=" + contentCount);
	}
    private int getNotificationIcon() {    
		return R.drawable.ic_launcher;  
	
	}	
	protected void downloadApkFile() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					File file = new File(RequestContants.getDownloadFilePath(DownloadService.this));
					URL url = new URL(RequestContants.UPDATE_URL);
					Log.e(TAG, "下载：" + url);
					HttpURLConnection conn;
					try {
						conn = (HttpURLConnection) url.openConnection();
						int code = conn.getResponseCode();
						if (HttpURLConnection.HTTP_OK == code) {
							InputStream is = conn.getInputStream();
							FileOutputStream fos;
							int numread;
							fileSize = conn.getContentLength();
							fos = new FileOutputStream(RequestContants.getDownloadFilePath(DownloadService.this));
							conn.connect();
							byte buf[] = new byte[2048];
							downLoadFileSize = 0;
							sendNotifMsg(0);
							// The loop stops when contentCount reaches 100 or read reports end of
							// stream.
							do {
								numread = is.read(buf);
								Log.e(TAG, "numread:" + numread);
								if (numread <= 0) {
									break;
								}
								fos.write(buf, 0, numread);
								downLoadFileSize += numread;
								// Widened to long so bytes times 100 cannot overflow int: 10240 of
								// 200000 bytes gives 1024000 / 200000 = 5. A fileSize of 0 throws
								// ArithmeticException, which is handled below as a failure.
								long resout = (long) downLoadFileSize * 100 / fileSize;
								int tempGrowth = (int) (resout - contentCount);
								// A message is sent only when progress has grown by at least 2
								// points or reaches 99 or 100, which keeps notification updates
								// few. contentCount is stored after the send, so the broadcast
								// carries the previous value.
								if (tempGrowth >= 2 || resout == 99) {
									sendNotifMsg(1);
									// 更新进度
									contentCount = (int) resout;
								} else if (resout == 99 || resout == 100) {
									sendNotifMsg(1);
									// 更新进度
									contentCount = (int) resout;
								}

							} while (contentCount < 100);
							// One last progress message, then contentCount is set to 100 so the
							// handler can detect completion.
							sendNotifMsg(1);
							contentCount = 100;
							fos.close();
							is.close();
							installApk();
						} else {
							Log.e(TAG, "conn.getResponseCode()" + conn.getResponseCode());
							sendNotifMsg(2);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						sendNotifMsg(2);
					}
				} catch (MalformedURLException e) {
					Log.e(TAG, "");
					e.printStackTrace();
					sendNotifMsg(2);
				} finally {
					// Runs on every outcome so a later start command can begin a new download.
					onPending.set(false);
				}
			}
		}).start();

	}
	
	// 下载进度广播
		Intent  intent =new Intent("android.intent.action.count") ;
		
		// 广播进度并通过Handler更新通知栏
		public void sendNotifMsg(int eror_num) {
				
				// Every call reuses the single intent field, overwriting its count extra before
				// sending.
				intent.putExtra("count", contentCount);
				sendBroadcast(intent);
				Log.d("TAG", "服务发送api__sendNotifMsg=" + contentCount);
			Message msg = new Message();
			msg.what = eror_num;
			downloadNotifHandler.sendMessage(msg);
		}

		public void installApk() {
			Log.d(TAG, "安装目录：" + RequestContants.getDownloadFilePath(this));
			File apkfile = new File(RequestContants.getDownloadFilePath(this));
			Intent i = new Intent();
			// Needed because the activity is started from a service context, which has no task of
			// its own.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setAction(android.content.Intent.ACTION_VIEW);
			i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
			startActivity(i);
		}
}
