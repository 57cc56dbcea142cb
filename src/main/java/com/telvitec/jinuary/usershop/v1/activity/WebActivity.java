/*
 * Shows one web page whose URL and title come from intent extras or saved state, finishing at once
 * when the URL is empty. initViews builds a WebView in code, enables JavaScript and DOM storage,
 * keeps link navigation inside the view and drives the progress bar and fail-net view. The back
 * key walks the page history before leaving the activity. Pause and resume are forwarded to the
 * WebView and the push SDK, and the WebView is destroyed with the activity.
 */
package com.telvitec.jinuary.usershop.v1.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telvitec.jinuary.usershop.R;
import com.telvitec.jinuary.usershop.app.BaseActivity;

/**
 * Web详情页面
 */
public class WebActivity extends BaseActivity {

	private WebView webView;

	private ProgressBar progressBar;
	private TextView titleText;

	/**
	 * Default title, also reapplied in onCreate when the extra is missing or empty.
	 */
	private String title = "详情";
	private String url = "";

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {

		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(title);
		findViewById(R.id.ib_back).setOnClickListener(this);

		progressBar = (ProgressBar) findViewById(R.id.progress_web);

		FrameLayout webframe = (FrameLayout) findViewById(R.id.fl_web);
		// Created in code rather than from the layout; onDestroy removes its views and destroys
		// it.
		webView = new WebView(this);
		webframe.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// No cache mode, so each load fetches from the network.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAllowFileAccess(true);
		settings.setDomStorageEnabled(true);
		settings.setAppCacheEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Shows the view after every finished load, then hides it again when the blank
				// page was loaded.
				webView.setVisibility(View.VISIBLE);
				if ("about:blank".equals(url)) {
					webView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Shows the fail-net view; its retry button hides it and reloads url.
				failNetView.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading here keeps every link inside this WebView.
				view.loadUrl(url);
				return true;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// At 100 the bar resets to 0, so it empties once the page is done.
				if (newProgress == 100) {
					progressBar.setProgress(0);
				}

				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);

			}
		});

		failNetView = findViewById(R.id.fl_failNet);
		findViewById(R.id.btn_failNet).setOnClickListener(this);

		webView.loadUrl(url);
	}

	@Override
	protected void reload() {

	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_failNet:
			// Retry: hides the failure view and loads the original url again, not the last visited
			// page.
			failNetView.setVisibility(View.GONE);
			webView.loadUrl(url);
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			url = getIntent().getStringExtra("WebActivity_url");
			title = getIntent().getStringExtra("WebActivity_title");
		} else {
			title = savedInstanceState.getString("WebActivity_title");
			url = savedInstanceState.getString("WebActivity_url");
		}
		// With an empty URL no layout is set and initViews never runs, so webView stays null,
		// which onDestroy checks.
		if (TextUtils.isEmpty(url)) {
			finish();
		} else {
			if (TextUtils.isEmpty(title)) {
				title = "详情";
			}

			setContentView(R.layout.activity_web);
			adjustTitleHeight(findViewById(R.id.ll_title));
			initViews();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 判断是否可以返回上一个浏览界面
		if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			webView.goBack();// 返回上一页面
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		webView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Same keys onCreate reads back on recreation.
		outState.putString("WebActivity_url", url);
		outState.putString("WebActivity_title", title);
	}
}
