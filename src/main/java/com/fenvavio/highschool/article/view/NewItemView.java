package com.fenvavio.highschool.article.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvavio.highschool.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A row of an article list (the root of layout item_new): picture, title, digest and an optional
 * line of extra information.
 */
public class NewItemView extends LinearLayout {
	private ImageView mImage;
	private TextView mTitle;
	private TextView mDigest;
	private TextView mInfo;

	public NewItemView(Context context) {
		super(context);
	}

	public NewItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init() {
		mImage = (ImageView) findViewById(R.id.item_image);
		mTitle = (TextView) findViewById(R.id.item_title);
		mDigest = (TextView) findViewById(R.id.item_digest);
		mInfo = (TextView) findViewById(R.id.item_info);
	}

	/**
	 * A row without a picture or without info hides that part.
	 */
	public void setTexts(CharSequence title, String digest, String imgsrc, String info) {
		mTitle.setText(title);
		mDigest.setText(digest);
		mInfo.setText(info);
		mInfo.setVisibility(TextUtils.isEmpty(info) ? View.GONE : View.VISIBLE);
		if (TextUtils.isEmpty(imgsrc)) {
			mImage.setVisibility(View.GONE);
		} else {
			mImage.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(imgsrc, mImage);
		}
	}
}
