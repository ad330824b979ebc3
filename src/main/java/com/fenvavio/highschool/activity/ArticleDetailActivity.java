package com.fenvavio.highschool.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenvavio.highschool.R;

/**
 * The page of one article from the article server, opened by docid (wddx://article_detail).
 */
public class ArticleDetailActivity extends Activity {
	public static final String KEY_DOCID = "docid";
	public static final String KEY_IMGSRC = "imgsrc";

	/**
	 * The values are URL-encoded, so an image URL keeps its own query.
	 */
	public static String createStartScheme(String docid, String imgsrc) {
		Uri.Builder builder = new Uri.Builder().scheme("wddx").authority("article_detail")
				.appendQueryParameter(KEY_DOCID, docid);
		// A null or empty imgsrc leaves the parameter out, rather than adding an empty imgsrc=.
		if (!TextUtils.isEmpty(imgsrc)) {
			builder.appendQueryParameter(KEY_IMGSRC, imgsrc);
		}
		return builder.build().toString();
	}

	public static Intent createStartIntent(Context context, String docid, String imgsrc) {
		Intent intent = new Intent(context, ArticleDetailActivity.class);
		intent.putExtra(KEY_DOCID, docid);
		intent.putExtra(KEY_IMGSRC, imgsrc);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_detail);
		((TextView) findViewById(R.id.title_center_txt)).setText(R.string.feed_article_detail);
		WebView webView = (WebView) findViewById(R.id.article_web);
		// Setting a WebViewClient keeps links tapped in the page inside this WebView instead of
		// handing them to a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(ArticleConfig.getArticlePageUrl(getIntent().getStringExtra(KEY_DOCID)));
	}

	/**
	 * Takes a View so that a layout can bind it as a click handler; it behaves like the back key.
	 */
	public void doBack(View view) {
		onBackPressed();
	}
}
