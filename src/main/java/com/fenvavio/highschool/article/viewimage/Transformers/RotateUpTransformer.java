/*
 * Tilts each page about the center of its top edge by -15 degrees per unit of position, e.g.
 * position 1 gives -15 degrees. Any horizontal translation is reset to 0 on each call.
 */
package com.fenvavio.highschool.article.viewimage.Transformers;

import android.view.View;

public class RotateUpTransformer extends BaseTransformer {

    private static final float ROT_MOD = -15f;

    @Override
    protected void onTransform(View view, float position) {
        final float width = view.getWidth();
        final float rotation = ROT_MOD * position;

        view.setPivotX(width * 0.5f);
        view.setPivotY(0);
        view.setTranslationX(0);
        view.setRotation(rotation);
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }
}
