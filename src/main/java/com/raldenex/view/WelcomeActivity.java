/*
 * Runs the splash screen: on creation it posts the installed version name to the upgrade endpoint
 * and branches on the reply. A status of 1 passes the returned VersionInfo to detalVersion, which
 * offers an optional update, forces one, or proceeds; a network error or another status also
 * proceeds through loadMain. loadMain waits 1.5 seconds, then picks the guide, login or main
 * screen from stored flags. Accepting an update downloads the package on a worker thread, shows
 * progress on the UI thread, and hands the file to the system installer. Back presses are
 * consumed.
 */
package com.raldenex.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.app.raldenex.R;
import com.raldenex.bean.VersionInfo;
import com.raldenex.bean.VersionInfoReMsg;
import com.raldenex.raldenex.VolleyInterface;
import com.raldenex.raldenex.VolleyRequest;
import com.raldenex.uitils.ApplicationUtils;
import com.raldenex.uitils.IntentUtils;
import com.raldenex.uitils.MLog;
import com.raldenex.uitils.SharedPreferencesUtils;
import com.raldenex.uitils.ToastUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WelcomeActivity extends BaseOffActivity {
	private final String TAG = "WelcomeActivity";
	/**
	 * Main-thread handler used only to delay navigation in loadMain.
	 */
	private Handler handler = new Handler();
	/**
	 * Shared-preferences key recording whether the guide screen has been shown.
	 */
	public static final String ISHAVESHOWGUIDE = "isHaveShowGuide";
	/**
	 * Download progress bar and label, made visible only when downloadFile starts.
	 */
	private ProgressBar we_pb;
	private TextView we_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		initView();
	}

	private void initView() {
		we_pb = (ProgressBar) findViewById(R.id.we_pb);
		we_tv = (TextView) findViewById(R.id.we_tv);
		checkVersion();
	}

	/*************************************************************************
	 * 请求网络
	 */
	private void checkVersion() {
		// appType and userType are fixed codes; currentVersion is the installed version name
		// converted to text.
		Map<String, String> map = new HashMap<String, String>();
		map.put("appType", "1");
		map.put("userType", "2");
		map.put("currentVersion", ApplicationUtils.getVersionName(this)
				+ "");
		JSONObject jsonParams = new JSONObject(map);
		MLog.e(TAG, jsonParams.toString());
		VolleyRequest.RequestPost(this, "https://api.skinclinic.example/YCYL/app/version/upgrade",
						"", jsonParams, new VolleyInterface(
						this, VolleyInterface.listener,
						VolleyInterface.errorListener) {
					@Override
					public void onMySuccess(JSONObject result) {
						MLog.e(TAG, result.toString());
						VersionInfoReMsg vinfor = JSON.parseObject(
								result.toString(), VersionInfoReMsg.class);
						// When parsing yields null, neither branch runs and no next screen is
						// scheduled; status values other than 1 show a message and continue to
						// loadMain.
						if (vinfor != null) {
							if (1 == vinfor.getStatus()) {
								VersionInfo info = vinfor.getKeylist();
								detalVersion(info);
							} else {
								ToastUtils.show(WelcomeActivity.this,
										"获取更新信息失败");
								loadMain();
							}
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						ToastUtils.show(WelcomeActivity.this,
								"连接服务器异常,请检查网络或稍后重试");
						Log.e("VolleyError", error.toString());
						// A network error does not stop startup: after the message, the app moves
						// on to its normal next screen.
						loadMain();
					}

				});
	}

	/*************************************************************************
	 * 根据服务器返回的更新方式处理
	 * 
	 * @param info
	 */
	private void detalVersion(VersionInfo info) {
		if (info != null) {
			// renovate 2 means an optional update and 1 a forced one; any other value, e.g. 0,
			// goes straight to loadMain. A null info starts nothing.
			if (info.renovate==2) {
				sugUpdate(info);
			} else if (info.renovate ==1) {
				Log.i("VersionCode", info.renovate+"");
				forceUpdate(info);
			} else {
				loadMain();
			}
		}
	}

	private void loadMain() {
		// The 1500 ms delay keeps the splash visible. Checks run in order: guide flag, then stored
		// doctoruid, then isAuth. For example, guide shown, uid stored and isAuth false leads to
		// LoginActivity.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (!SharedPreferencesUtils.getBoolean(WelcomeActivity.this,
						ISHAVESHOWGUIDE)) {
					IntentUtils.startActivityAndFinish(WelcomeActivity.this,
							GuideActivity.class);
				} else {
					if (TextUtils.isEmpty(SharedPreferencesUtils.getString(
							WelcomeActivity.this, "doctoruid"))) {
						IntentUtils.startActivity(WelcomeActivity.this,
								LoginActivity.class);
						WelcomeActivity.this.finish();
					} else {
						if (SharedPreferencesUtils.getBoolean(
								WelcomeActivity.this, "isAuth")) {
							IntentUtils.startActivityAndFinish(
									WelcomeActivity.this, MainActivity.class);
						} else {
							IntentUtils.startActivityAndFinish(
									WelcomeActivity.this, LoginActivity.class);
						}
					}
				}
			}
		}, 1500);
	}

	/*************************************************************************
	 * 强制更新
	 * 
	 * @param info
	 */
	private void forceUpdate(final VersionInfo info) {
		// Has only a positive button and cannot be cancelled, so the only way on from this dialog
		// is the download.
		new AlertDialog.Builder(this)
				.setTitle("有新版本")
				.setMessage("发现了一个新版本 " + info.getVersion() + "," + "建议立即更新")
				.setPositiveButton("立即更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
								downloadFile(info.getFileUrl());
							}
						}).setCancelable(false).show();
	}

	/*************************************************************************
	 * 建议更新
	 * 
	 * @param info
	 */
	private void sugUpdate(final VersionInfo info) {
		// Same text as the forced dialog, plus a negative button that dismisses it and continues
		// to loadMain; also not cancellable.
		new AlertDialog.Builder(this)
				.setTitle("有新版本")
				.setMessage("发现了一个新版本 " + info.getVersion() + "," + "建议立即更新")
				.setPositiveButton("立即更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
								downloadFile(info.getFileUrl());
							}
						})
				.setNegativeButton("暂不更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
								loadMain();
							}
						}).setCancelable(false).show();
	}

	/*************************************************************************
	 * 下载新版本
	 * 
	 * @param fileUrl
	 */
	protected void downloadFile(final String fileUrl) {
		// The progress views are shown and reset here, on the UI thread, before the worker thread
		// starts.
		we_pb.setVisibility(View.VISIBLE);
		we_tv.setVisibility(View.VISIBLE);

		we_pb.setMax(100);
		we_tv.setText("已完成" + 0 + "%");
		new Thread() {
			public void run() {
				try {
					URL url = new URL(fileUrl);
					URLConnection conn = url.openConnection();
					conn.setConnectTimeout(5 * 1000);
					final InputStream is = conn.getInputStream();
					String path = getExternalFilesDir(null)
							+ "/pifubao";
					File file = new File(path);
					if (!file.exists()) {
						file.mkdirs();
					}
					// The folder and file name are fixed, so each download overwrites the previous
					// file: FileOutputStream truncates an existing file.
					final File apk = new File(path, "pifubaodoc.apk");
					apk.createNewFile();
					FileOutputStream fos = new FileOutputStream(apk);
					BufferedInputStream bis = new BufferedInputStream(is);
					byte[] buffer = new byte[1024];
					int len;
					int total = 0;
					while ((len = bis.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						total += len;
						// total is multiplied as a long so large files cannot overflow int.
						// Math.max keeps the result at or below 100, and an unknown length (-1)
						// reports 100. For example, 512 of 2048 bytes gives 25.
						final int progress = (int) (total * 100L
								/ Math.max(conn.getContentLength(), total));
						// Views can only be changed on the UI thread, so each chunk posts its
						// progress value there.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								we_pb.setProgress(progress);
								we_tv.setText("已完成" + progress + "%");
							}
						});
					}
					fos.close();
					bis.close();
					is.close();
					// The installer is launched only after every stream is closed, so it sees the
					// complete file.
					runOnUiThread(new Runnable() {
						public void run() {
							installApk(apk);
						}
					});
				} catch (MalformedURLException e) {
					ToastUtils.show(WelcomeActivity.this, "更新失败，请稍候重试");
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					ToastUtils.show(WelcomeActivity.this, "更新失败，请稍候重试");
					e.printStackTrace();
				} catch (IOException e) {
					ToastUtils.show(WelcomeActivity.this, "更新失败，请稍候重试");
					e.printStackTrace();
				}
			};
		}.start();
	}

	// 安装Apk
	private void installApk(File file) {
		// The file is opened with the package-archive MIME type so the system installer handles
		// it; the splash then closes.
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
		finish();
	}

	public void onResume() {
		super.onResume();
		// Paired with the JPush call in onPause below.
		JPushInterface.onResume(getApplicationContext());
	}

	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(getApplicationContext());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses are consumed while the splash is showing; all other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
