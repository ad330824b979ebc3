/*
 * Scales pages about their center by position+1 on the left side and |1-position| on the right
 * side, so position 0 gives scale 1 and alpha 1. Beyond one page on either side, alpha is 0.
 */
package com.fenvavio.highschool.article.viewimage.Transformers;

import android.view.View;

public class ZoomInTransformer extends BaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        final float scale = position < 0 ? position + 1f : Math.abs(1f - position);
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setPivotX(view.getWidth() * .5f);
        view.setPivotY(view.getHeight() * .5f);
        view.setAlpha((position < -1f || position > 1f) ? 0f : 1f - (scale - 1f));
    }
}
