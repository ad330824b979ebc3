/*
 * Builds one slider page by inflating the page layout, putting the description into its text view,
 * and passing the page and its image view to bindEventAndShow before returning it.
 */
package com.fenvavio.highschool.viewimage.SliderTypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvavio.highschool.R;

/**
 * A slider page with its picture and the description across its bottom.
 */
public class TextSliderView extends BaseSliderView {

	public TextSliderView(Context context) {
		super(context);
	}

	@Override
	public View getView() {
		// The page is inflated with no parent, so its root layout parameters are not resolved
		// against a container.
		View page = LayoutInflater.from(mContext).inflate(R.layout.slider_page, null);
		ImageView target = (ImageView) page.findViewById(R.id.slider_image);
		((TextView) page.findViewById(R.id.slider_description)).setText(getDescription());
		bindEventAndShow(page, target);
		return page;
	}
}
