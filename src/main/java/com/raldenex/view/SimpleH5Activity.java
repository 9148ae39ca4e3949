/*
 * Shows a web page in this screen, taking the title-bar text from the launching Intent's "title"
 * extra and the page address from its "loadurl" extra. The WebView runs with JavaScript enabled. A
 * WebChromeClient drives the progress bar and hides it once a load reaches 100. The back button
 * only finishes the activity.
 */
package com.raldenex.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.raldenex.R;

public class SimpleH5Activity extends BaseOffActivity {

	private TextView tb_title;
	private ImageButton tb_back;
	private WebView mWb;
	private ProgressBar mPb;
	private String title;
	private String loadurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simpleh5);
		initView();
	}

	private void initView() {
		title = this.getIntent().getStringExtra("title");
		loadurl = this.getIntent().getStringExtra("loadurl");
		tb_title = (TextView) findViewById(R.id.titlebar_title_tv);
		tb_back = (ImageButton) findViewById(R.id.titlebar_back_ib);
		mPb = (ProgressBar) findViewById(R.id.sim_pb);
		mWb = (WebView) findViewById(R.id.sim_wb);
		
		tb_title.setText(title);
		tb_back.setVisibility(View.VISIBLE);
		
		tb_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		getContent();
	}

	private void getContent() {
		mWb.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
		// an external browser.
		mWb.setWebViewClient(new WebViewClient());
		mWb.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					mPb.setVisibility(View.GONE);
				} else {
					// The bar is hidden at 100, so a later load that reports less than 100 must
					// first make it visible again before setting progress.
					if (View.GONE == mPb.getVisibility()) {
						mPb.setVisibility(View.VISIBLE);
					}
					mPb.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		
		mWb.loadUrl(loadurl);
	}
}
