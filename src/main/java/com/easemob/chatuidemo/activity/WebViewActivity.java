/*
 * Shows one web page whose address comes from the intent extra set by createIntent, with zoom
 * controls, a window progress bar fed from load progress and a toast for load errors; the back
 * title button closes it.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.fenvavio.highschool.R;

public class WebViewActivity extends BaseActivity implements View.OnClickListener{
	private static final String EXTRA_URL = "extra_url";

	private String mUrl;
	private WebView mWebView;
	
	/**
	 * The url goes in under EXTRA_URL and is read back in initIntentData.
	 */
	public static Intent createIntent(Activity activity,String url){
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra(EXTRA_URL, url);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this comes first.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		// mUrl must be set before initWebView, which loads it.
		initIntentData();
		setContentView(R.layout.webview_activity);
		findViewById(R.id.title_back_wrapper).setOnClickListener(this);
		findViewById(R.id.title_center_txt).setVisibility(View.GONE);
		mWebView = (WebView) findViewById(R.id.webview);
		initWebView();
		
	}

	private void initWebView() {
		final Activity activity = this;
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Load progress reported by WebChromeClient drives the activity's window progress
				// bar.
				activity.setProgress(progress * 1000);
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// A load error only shows its description; the WebView keeps whatever it displays.
				Toast.makeText(activity,description , Toast.LENGTH_SHORT)
						.show();
			}
		});

		mWebView.getSettings()
				.setBuiltInZoomControls(true);
		mWebView.loadUrl(mUrl);
	}

	private void initIntentData() {
		mUrl = getIntent().getStringExtra(EXTRA_URL);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_wrapper:
			this.finish();
			break;
		default:
			break;
		}
	}
}
