/*
 * Only onTouchEvent drives the pulls. It follows the finger's raw Y and feeds each move either
 * into the header's layout height or into mFooterPulled, then decides on release whether to start.
 * mPullRefreshing and mPullLoading block a second start until stopRefresh or stopLoadMore clears
 * them. A tap on the footer content passes through the same guards as a pull.
 */
package com.dravefen.commonlib.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvavio.highschool.R;

/**
 * A ListView with a pull-to-refresh header, its own first row (added before any header of the
 * caller's), and a load-more footer, tapped or pulled up past its end. The listener hears both;
 * the caller ends each with stopRefresh or stopLoadMore.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        public void onRefresh();

        public void onLoadMore();
    }

    /**
     * The finger moves this many pixels for each pixel the header grows.
     */
    private static final float DRAG_RATE = 1.8f;

    private IXListViewListener mListener;

    private View mHeaderContent;
    private TextView mHeaderHint;
    private ProgressBar mHeaderProgress;
    /**
     * Pulled down at least this far, the header refreshes when let go.
     */
    private int mHeaderReadyHeight;

    private View mFooterContent;
    private TextView mFooterHint;
    private ProgressBar mFooterProgress;
    /**
     * Pulled up at least this far past the end, the footer loads more when let go.
     */
    private int mFooterReadyDistance;
    /**
     * Footer pull distance in pixels for the current gesture; unlike the header, whose pull lives
     * in its layout height, this is reset to 0 on every release.
     */
    private float mFooterPulled = 0;

    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable = true;
    private boolean mPullRefreshing = false;
    private boolean mPullLoading = false;

    /**
     * -1 means no gesture is being followed; a MOVE that arrives without a DOWN takes its own Y as
     * the start, so its delta is 0.
     */
    private float mLastY = -1;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(R.layout.xlistview_header, this, false);
        mHeaderContent = header.findViewById(R.id.xlistview_header_content);
        mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
        mHeaderReadyHeight = getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
        // The header starts collapsed, and its height is the only record of how far it has been
        // pulled.
        setHeaderHeight(0);
        // Added here in init so it comes before any header the caller adds; false keeps it from
        // being selectable.
        addHeaderView(header, null, false);

        View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
        mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
        mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
        mFooterReadyDistance = getResources().getDimensionPixelSize(R.dimen.xlistview_footer_pull_distance);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    /**
     * Also shows or hides the footer.
     */
    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * More can be loaded only while the footer is VISIBLE.
     */
    public void setFooterViewVisibility(int visibility) {
        mFooterContent.setVisibility(visibility);
    }

    public void stopRefresh() {
        // Does nothing unless a refresh is running, so a stray call leaves a header that is still
        // being pulled as it is.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderProgress.setVisibility(View.GONE);
            mHeaderHint.setText(R.string.xlistview_header_hint_normal);
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterProgress.setVisibility(View.GONE);
            mFooterHint.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    private void startRefresh() {
        mPullRefreshing = true;
        mHeaderProgress.setVisibility(View.VISIBLE);
        mHeaderHint.setText(R.string.xlistview_header_hint_loading);
        // Holds the header open at the ready height while the refresh runs, until stopRefresh
        // collapses it.
        setHeaderHeight(mHeaderReadyHeight);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // A tap or release while loading is off, while a load runs, or while the footer is not
        // VISIBLE does nothing, so the listener hears at most one onLoadMore per stopLoadMore.
        if (!mPullLoadEnable || mPullLoading || mFooterContent.getVisibility() != View.VISIBLE) {
            return;
        }
        mPullLoading = true;
        mFooterProgress.setVisibility(View.VISIBLE);
        mFooterHint.setText(R.string.xlistview_footer_hint_loading);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private int getHeaderHeight() {
        return mHeaderContent.getLayoutParams().height;
    }

    private void setHeaderHeight(float height) {
        ViewGroup.LayoutParams params = mHeaderContent.getLayoutParams();
        // Negative heights clamp to 0 and fractions are cut off, e.g. 10.9 becomes 10, on every
        // move.
        params.height = (int) Math.max(0, height);
        mHeaderContent.setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                // Raw screen Y, so the delta is not affected by the list scrolling under the
                // finger.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header takes the move only at the first row and only when it is already open
                // or the finger moves down; once open, moving up shrinks it again.
                if (mPullRefreshEnable && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // With DRAG_RATE 1.8 an 18 px downward move adds 10 px, so reaching
                    // mHeaderReadyHeight takes about 1.8 times that height of finger travel.
                    setHeaderHeight(getHeaderHeight() + deltaY / DRAG_RATE);
                    mHeaderHint.setText(getHeaderHeight() >= mHeaderReadyHeight
                            ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
                    // Pins the list at its top so the rows do not scroll while the header grows.
                    setSelection(0);
                } else if (mPullLoadEnable && !mPullLoading && getLastVisiblePosition() == getCount() - 1
                        && mFooterContent.getVisibility() == View.VISIBLE && (mFooterPulled > 0 || deltaY < 0)) {
                    // deltaY is negative when moving up, so subtracting it adds distance: 20 px
                    // pulled plus a 30 px upward move gives 50, while moving down never takes it
                    // below 0; the footer uses no drag rate.
                    mFooterPulled = Math.max(0, mFooterPulled - deltaY);
                    mFooterHint.setText(mFooterPulled >= mFooterReadyDistance
                            ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
                }
                break;
            default:
                // Let go (or cancelled).
                mLastY = -1;
                // An open header starts a refresh only if it reached the ready height and
                // pull-refresh is still enabled, otherwise it snaps shut; during a refresh it
                // stays at the ready height.
                if (!mPullRefreshing && getHeaderHeight() > 0) {
                    if (mPullRefreshEnable && getHeaderHeight() >= mHeaderReadyHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                // startLoadMore keeps its own guards, so reaching the distance while loading is
                // off or already running starts nothing.
                if (mFooterPulled >= mFooterReadyDistance) {
                    startLoadMore();
                } else if (!mPullLoading) {
                    mFooterHint.setText(R.string.xlistview_footer_hint_normal);
                }
                mFooterPulled = 0;
                break;
        }
        // The event still goes to ListView for scrolling and clicks; the pull logic never consumes
        // it.
        return super.onTouchEvent(ev);
    }
}
