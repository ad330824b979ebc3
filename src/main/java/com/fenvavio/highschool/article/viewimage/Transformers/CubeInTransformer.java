/*
 * Swings each page about a top corner by -90 degrees per unit of position, e.g. position 0.5 gives
 * -45 degrees. Pages with a positive position pivot on their left edge and the others on their
 * right edge.
 */
package com.fenvavio.highschool.article.viewimage.Transformers;

import android.view.View;

public class CubeInTransformer extends BaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        view.setPivotX(position > 0 ? 0 : view.getWidth());
        view.setPivotY(0);
        view.setRotation(-90f * position);
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }
}
