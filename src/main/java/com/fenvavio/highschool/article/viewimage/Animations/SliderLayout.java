/*
 * Banner of slider pages. addSlider and removeAllSliders change the list that the inner
 * PagerAdapter reads, and each change rebuilds the pages and updates the "n/total" indicator. The
 * adapter records each page view it creates in mPages by position, so the page listener can pass
 * the current page and the other live pages to the custom animation when dragging starts, when a
 * page is selected and when scrolling stops. setPresetTransformer and setPresetIndicator apply the
 * accordion transformer and the bottom-right position whatever value is passed.
 */
package com.fenvavio.highschool.article.viewimage.Animations;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvavio.highschool.article.viewimage.Transformers.AccordionTransformer;
import com.fenvavio.highschool.viewimage.SliderTypes.BaseSliderView;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner: a ViewPager of slider pages with an indicator of the current page ("2/4").
 */
public class SliderLayout extends RelativeLayout {

    public enum Transformer {
        Accordion
    }

    public enum PresetIndicators {
        Right_Bottom
    }

    private ViewPager mViewPager;
    private TextView mIndicator;
    private List<BaseSliderView> mSliders = new ArrayList<BaseSliderView>();
    /**
     * Holds the page views the pager has built, keyed by position. instantiateItem fills it and
     * destroyItem empties it, so it can lack a page that is not yet built; the listener checks for
     * null before using an entry.
     */
    private SparseArray<View> mPages = new SparseArray<View>();
    private BaseAnimationInterface mCustomAnimation;

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        // mAdapter is set by a field initializer, so it already exists when this constructor body
        // runs.
        mViewPager.setAdapter(mAdapter);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new TextView(context);
        mIndicator.setTextColor(Color.WHITE);
        mIndicator.setPadding(8, 4, 8, 4);
        addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mCustomAnimation != null && mPages.get(position) != null) {
                    mCustomAnimation.onPrepareNextItemShowInScreen(mPages.get(position));
                }
                updateIndicator();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                View current = mPages.get(mViewPager.getCurrentItem());
                if (mCustomAnimation == null || current == null) {
                    return;
                }
                // When a drag starts, the current page's extras are hidden. At idle, every other
                // held page gets onCurrentItemDisappear and the settled page gets
                // onNextItemAppear, so with DescriptionAnimation only the page on screen keeps its
                // description.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mCustomAnimation.onPrepareCurrentItemLeaveScreen(current);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    for (int i = 0; i < mPages.size(); i++) {
                        if (mPages.valueAt(i) != current) {
                            mCustomAnimation.onCurrentItemDisappear(mPages.valueAt(i));
                        }
                    }
                    mCustomAnimation.onNextItemAppear(current);
                }
            }
        });
    }

    public void addSlider(BaseSliderView slider) {
        mSliders.add(slider);
        mAdapter.notifyDataSetChanged();
        updateIndicator();
    }

    public void removeAllSliders() {
        mSliders.clear();
        // mPages is cleared with the sliders, so views from old positions never reach the
        // animation.
        mPages.clear();
        mAdapter.notifyDataSetChanged();
        updateIndicator();
    }

    public void setPresetTransformer(Transformer transformer) {
        mViewPager.setPageTransformer(true, new AccordionTransformer());
    }

    public void setPresetIndicator(PresetIndicators presetIndicator) {
        LayoutParams params = (LayoutParams) mIndicator.getLayoutParams();
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        mIndicator.setLayoutParams(params);
    }

    public void setCustomAnimation(BaseAnimationInterface animation) {
        mCustomAnimation = animation;
    }

    private void updateIndicator() {
        // Shows the position plus one over the count: the third of four pages gives "3/4". The
        // text is empty when there are no sliders.
        mIndicator.setText(mSliders.isEmpty() ? "" : (mViewPager.getCurrentItem() + 1) + "/" + mSliders.size());
    }

    private PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mSliders.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // getView makes a new view on each call, so a page rebuilt after being destroyed is a
            // fresh view.
            View page = mSliders.get(position).getView();
            container.addView(page);
            mPages.put(position, page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            mPages.remove(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so added or removed
            // sliders show at once.
            return POSITION_NONE;
        }
    };
}
