/*
 * Tilts each page about the center of its bottom edge, with the angle in proportion to position.
 */
package com.fenvavio.highschool.article.viewimage.Transformers;

import android.view.View;

public class RotateDownTransformer extends BaseTransformer {

    private static final float ROT_MOD = -15f;

    @Override
    protected void onTransform(View view, float position) {
        final float width = view.getWidth();
        final float height = view.getHeight();
        // -15 times -1.25 is 18.75, so position 1 tilts the page 18.75 degrees clockwise and
        // position -1 tilts it the same amount counter-clockwise.
        final float rotation = ROT_MOD * position *-1.25f;

        view.setPivotX(width * 0.5f);
        view.setPivotY(height);
        view.setRotation(rotation);
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

}
