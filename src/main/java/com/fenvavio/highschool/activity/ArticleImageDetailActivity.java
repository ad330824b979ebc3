/*
 * Shows a picture article's images in a SliderLayout. onCreate reads the NewModle passed as the
 * serializable extra "newModle" and adds one TextSliderView per image URL. It then sets the
 * indicator position and the description animation.
 */
package com.fenvavio.highschool.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvavio.highschool.R;
import com.fenvavio.highschool.article.model.NewModle;
import com.fenvavio.highschool.article.viewimage.Animations.DescriptionAnimation;
import com.fenvavio.highschool.article.viewimage.Animations.SliderLayout;
import com.fenvavio.highschool.viewimage.SliderTypes.TextSliderView;

/**
 * The pictures of a picture article (extra "newModle"), one page each.
 */
public class ArticleImageDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NewModle newModle = (NewModle) getIntent().getSerializableExtra("newModle");
		// With no article in the intent, the screen closes before any layout is set.
		if (newModle == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_article_image_detail);
		((TextView) findViewById(R.id.title_center_txt)).setText(R.string.feed_article_images);
		SliderLayout slider = (SliderLayout) findViewById(R.id.slider);
		for (String img : newModle.getImagesModle().getImgList()) {
			// Every page gets the same caption, the article's title, and loads its image from the
			// URL in the list.
			slider.addSlider(new TextSliderView(this).description(newModle.getTitle()).image(img));
		}
		slider.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
		slider.setCustomAnimation(new DescriptionAnimation());
	}

	public void doBack(View view) {
		onBackPressed();
	}
}
