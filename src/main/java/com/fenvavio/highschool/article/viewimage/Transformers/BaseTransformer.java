package com.fenvavio.highschool.article.viewimage.Transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * A page transformer of the banner slider. Each page first gets its plain look back; a
 * transformer whose pages do not slide (isPagingEnabled false) holds them in place, so
 * onTransform alone decides where they show.
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {

    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View view, float position) {
        view.setRotation(0);
        view.setRotationY(0);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setPivotX(view.getWidth() * .5f);
        view.setPivotY(view.getHeight() * .5f);
        view.setAlpha(1);
        view.setTranslationX(isPagingEnabled() ? 0 : -view.getWidth() * position);
        onTransform(view, position);
    }

    protected boolean isPagingEnabled() {
        return false;
    }
}
