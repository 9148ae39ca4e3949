/*
 * Shows an article page in an embedded WebView: the title and page address come from the launching
 * Intent, the title goes into the title bar, and the page loads with JavaScript turned on. A
 * WebViewClient keeps navigation on the article's host inside this view, and a WebChromeClient
 * drives the progress bar. Page scripts can call saveComment through the object registered as
 * jsObj, which returns the doctor id read from shared preferences during setup.
 */
package com.raldenex.view;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.raldenex.R;
import com.raldenex.uitils.MLog;
import com.raldenex.uitils.SharedPreferencesUtils;

public class NewsDetailActivity extends BaseOffActivity {
	private ImageButton tb_back;
	private TextView tb_title;
	private ProgressBar newsdetail_pb;
	private WebView newsdetail_wb;
	private String title;
	private String url;
	private String docuid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		initView();
	}
	
	private void initView() {
		// Read before the page starts loading so that saveComment has the id by the time a page
		// script calls it.
		docuid = SharedPreferencesUtils.getString(this, "doctoruid");
		tb_back = (ImageButton) findViewById(R.id.titlebar_back_ib);
		tb_title = (TextView) findViewById(R.id.titlebar_title_tv);
		newsdetail_pb = (ProgressBar) findViewById(R.id.newsdetail_pb);
		newsdetail_wb = (WebView) findViewById(R.id.newsdetail_wb);
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("h5_url");
		tb_back.setVisibility(View.VISIBLE);
		tb_title.setText(title);
		showNetData();
		addlistener();
	}
	
	private void addlistener()
	{
		tb_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void showNetData() {
		//注意加上该句  否则点击跳转地址 会从浏览器重新打开一个网址；只在文章所在的主机内跳转，别处的页面拿不到 jsObj
		newsdetail_wb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				// Returning true stops the WebView from loading the link, so only links to the
				// article's host load here. Only hosts are compared, so a different path or scheme
				// on the same host still loads; TextUtils.equals treats two null hosts as equal.
				return !TextUtils.equals(Uri.parse(link).getHost(), Uri.parse(url).getHost());
			}
		});
		//初始化进度条
		newsdetail_wb.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden; any lower value shows it again if it was hidden, so a
				// later navigation brings the bar back.
				if (newProgress == 100) {
					newsdetail_pb.setVisibility(View.GONE);
				} else {
					if (View.GONE == newsdetail_pb.getVisibility()) {
						newsdetail_pb.setVisibility(View.VISIBLE);
					}
					newsdetail_pb.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}			
		});
		WebSettings webSettings = newsdetail_wb.getSettings();
		//加上这句，显示动态页面
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		// Registered before loadUrl so the first page can already reach jsObj.
		newsdetail_wb.addJavascriptInterface(getHtmlObject(), "jsObj");
		newsdetail_wb.loadUrl(url);
	}
	
	
	/**
	 * js调用android本地方法
	 */
	private Object getHtmlObject() {
		Object insertObj = new Object() {
			@JavascriptInterface
			public String saveComment() {

				MLog.e("lllllllllllll++++++=================");
				// The result is the stored doctor id joined with the fixed suffix ",2".
				return docuid + ",2";
				
			}
		};
		return insertObj;
	}
}
