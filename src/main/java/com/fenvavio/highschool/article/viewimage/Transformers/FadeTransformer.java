/*
 * Fades pages by position. Pages beyond one page on either side get alpha 0.6. Inside that range
 * alpha drops linearly from 1 at the center, e.g. -0.25 gives 0.75 and 0.4 gives 0.6.
 */
package com.fenvavio.highschool.article.viewimage.Transformers;

import android.view.View;

public class FadeTransformer extends BaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        if (position < -1 || position > 1) {
            view.setAlpha(0.6f);
        } else if (position <= 0 || position <= 1) {
            view.setAlpha(position <= 0 ? position + 1 : 1 - position);
        } else if (position == 0)
            view.setAlpha(1f);
    }
}
