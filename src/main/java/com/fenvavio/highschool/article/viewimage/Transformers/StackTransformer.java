/*
 * Leaves pages with a negative position in place and shifts the others left by width times
 * position, e.g. 400 px at position 0.5 gives -200.
 */
package com.fenvavio.highschool.article.viewimage.Transformers;

import android.view.View;

public class StackTransformer extends BaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        view.setTranslationX(position < 0 ? 0f : -view.getWidth() * position);
    }
}
