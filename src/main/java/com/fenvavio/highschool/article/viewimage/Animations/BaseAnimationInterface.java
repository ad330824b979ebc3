package com.fenvavio.highschool.article.viewimage.Animations;

import android.view.View;

/**
 * Interface for Animation Effects
 * <p/>
 * You can implement this to alter the ViewPager Scrolling animations
 */
public interface BaseAnimationInterface {
    /**
     * Implementations receive the outgoing or incoming page view and may alter its properties.
     */
    void onPrepareCurrentItemLeaveScreen(View current);

    void onPrepareNextItemShowInScreen(View next);

    void onCurrentItemDisappear(View view);

    void onNextItemAppear(View view);
}
