/*
 * Spins each page about its vertical center line by 180 degrees per unit of position and hides it
 * once the turn passes 90 degrees, e.g. position 0.6 gives 108 degrees and alpha 0.
 */
package com.fenvavio.highschool.article.viewimage.Transformers;

import android.view.View;

public class FlipHorizontalTransformer extends BaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        float rotation = 180 * position;
        view.setAlpha(rotation > 90 || rotation < -90 ? 0 : 1);
        view.setPivotY(view.getHeight() * .5f);
        view.setPivotX(view.getWidth() * .5f);
        view.setRotationY(rotation);
    }
}
