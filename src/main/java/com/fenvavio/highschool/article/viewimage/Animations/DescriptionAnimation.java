/*
 * Hides a banner page's description while pages are dragged or switching, and shows it again on
 * the page the banner settles on. SliderLayout calls these hooks from its page listener.
 */
package com.fenvavio.highschool.article.viewimage.Animations;

import android.view.View;

import com.fenvavio.highschool.R;

/**
 * Hides a slider page's description while the pages move and shows it again on the page that
 * stays.
 */
public class DescriptionAnimation implements BaseAnimationInterface {

    @Override
    public void onPrepareCurrentItemLeaveScreen(View current) {
        setDescriptionVisibility(current, View.INVISIBLE);
    }

    @Override
    public void onPrepareNextItemShowInScreen(View next) {
        setDescriptionVisibility(next, View.INVISIBLE);
    }

    @Override
    public void onCurrentItemDisappear(View view) {
        setDescriptionVisibility(view, View.INVISIBLE);
    }

    @Override
    public void onNextItemAppear(View view) {
        setDescriptionVisibility(view, View.VISIBLE);
    }

    /**
     * A page without a slider_description view is left as it is instead of failing.
     */
    private void setDescriptionVisibility(View page, int visibility) {
        View description = page.findViewById(R.id.slider_description);
        if (description != null) {
            description.setVisibility(visibility);
        }
    }
}
