/*
 * Opens the URL given in the intent extras in a WebView with JavaScript on, under a header bar
 * that shows the given title and has a back button that closes the activity. A progress bar is
 * shown while a page is loading.
 */
package com.syrovel.enny.ui.activity.option;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.syrovel.enny.R;
import com.syrovel.enny.common.Log;
import com.syrovel.enny.ui.component.HeaderBar;

public class GeneralWebViewActivity extends Activity
{
	/**
	 * Extra keys that callers put in the launching intent to pass the header title and the page
	 * URL.
	 */
	public static final String EXTRAS_WEBVIEW_TITLE	 = "EXTRAS_WEBVIEW_TITLE";
	public static final String EXTRAS_WEBVIEW_URL		= "EXTRAS_WEBVIEW_URL";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enny_webview);
		initView();
	}

	private void initView()
	{
		Bundle extra_bundle = getIntent().getExtras();
		// With no extras there is nothing to load, so the activity closes at once.
		if (extra_bundle == null)
		{
			finish();
			return;
		}
		final String title					=	extra_bundle.getString(EXTRAS_WEBVIEW_TITLE);
		final String url						=	extra_bundle.getString(EXTRAS_WEBVIEW_URL);

		final HeaderBar headerBar		=	(HeaderBar)findViewById(R.id.enny_webview_header_bar);
		headerBar.setTitleContent(title);
		headerBar.setFirstButtonView(R.drawable.icon_btn_back);
		headerBar.setFirstButtonOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// The bar is shown when a page starts and hidden when it finishes or fails.
		final ProgressBar mProgressBar		=	(ProgressBar)findViewById(R.id.webview_loading_bar);
		WebView mWebView						=	(WebView)findViewById(R.id.webview_content);
		mWebView.setVerticalScrollbarOverlay(true);
		WebSettings webSettings			=	mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				mProgressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);
				mProgressBar.setVisibility(View.GONE);
			}

			// Only writes the current URL to the log.
			@Override
			public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error)
			{
				Log.d(view.getUrl());
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
			{
				Log.d(view.getUrl());
			}
		});
		// The load starts last, after the client is installed, so the first page start already
		// shows the progress bar.
		mWebView.loadUrl(url);
	}
}
