package com.fenvavio.highschool.viewimage.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One page of the banner slider: a picture, a description and a bundle of the caller's extras.
 * A tap on the page goes to the OnSliderClickListener.
 */
public abstract class BaseSliderView {
	protected Context mContext;
	private Bundle mBundle = new Bundle();
	private String mUrl;
	private String mDescription;
	private OnSliderClickListener mOnSliderClickListener;

	public interface OnSliderClickListener {
		void onSliderClick(BaseSliderView slider);
	}

	protected BaseSliderView(Context context) {
		mContext = context;
	}

	public BaseSliderView description(String description) {
		mDescription = description;
		return this;
	}

	public BaseSliderView image(String url) {
		mUrl = url;
		return this;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getDescription() {
		return mDescription;
	}

	public Bundle getBundle() {
		return mBundle;
	}

	public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
		mOnSliderClickListener = listener;
		return this;
	}

	/**
	 * The page's view, made anew for each call.
	 */
	public abstract View getView();

	protected void bindEventAndShow(View page, ImageView target) {
		page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnSliderClickListener != null) {
					mOnSliderClickListener.onSliderClick(BaseSliderView.this);
				}
			}
		});
		ImageLoader.getInstance().displayImage(mUrl, target);
	}
}
