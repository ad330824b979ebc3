package com.fenvavio.highschool.article.viewimage.Transformers;

import android.view.View;

/**
 * Folds the leaving page towards its outer edge while the pages slide.
 */
public class AccordionTransformer extends BaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        view.setPivotX(position < 0 ? 0 : view.getWidth());
        view.setScaleX(position < 0 ? 1f + position : 1f - position);
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }
}
