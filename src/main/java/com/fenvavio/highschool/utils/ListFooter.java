/*
 * Drives a list footer through mutually exclusive display states (hidden, loading, error with
 * retry, load-more, plain text and sofa) by toggling the visibility of child views found by id in
 * the given view. mLastStatus records the current state, so hide, showLoading, showMore and
 * showSofa return early when asked for the state already shown. showError and showText reapply
 * every time, because their message can differ between calls. Subclasses supply loadMore, which
 * both the retry button and the more view trigger, and mShowingError is true only after an error
 * state.
 */
package com.fenvavio.highschool.utils;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvavio.highschool.R;

public abstract class ListFooter {
	protected static final int STATUS_NONE = 0;
	protected static final int STATUS_HIDE = 1;
	protected static final int STATUS_ERROR = 2;
	protected static final int STATUS_MORE = 3;
	protected static final int STATUS_SOFA = 4;
	protected static final int STATUS_TEXT = 5;
	protected static final int STATUS_LOADING = 6;

	protected View mView;
	protected View mAltView;
	protected Button mRetry;
	protected TextView mText;
	protected View mLoadingView;
	protected TextView mMoreView;
	/**
	 * Starting at STATUS_NONE means the first call to any show or hide method is always applied.
	 */
	protected int mLastStatus = STATUS_NONE;
	protected boolean mShowingError;

	public View mSofaView;
	public final View mTopDivider;
	public final View mBottomDivider;

	/**
	 * ss_retry and ss_more must exist in the view because listeners are set on them straight away;
	 * the sofa view and both dividers may be missing, since later code checks them for null.
	 */
	public ListFooter(View view) {
			mView = view;
			mLoadingView = mView.findViewById(R.id.ss_loading);
			mText = (TextView) mView.findViewById(R.id.ss_text);
			mRetry = (Button) mView.findViewById(R.id.ss_retry);
			mRetry.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadMore();
				}
			});
			mAltView = mView.findViewById(R.id.ss_alt_view);
			mMoreView = (TextView) mView.findViewById(R.id.ss_more);
			mMoreView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadMore();
				}
			});
			mSofaView = mView.findViewById(R.id.ss_sofa);
			
			mTopDivider = mView.findViewById(R.id.ss_footer_top_divider);
			mBottomDivider = mView.findViewById(R.id.ss_footer_bottom_divider);
	}
	
	public boolean isShowingError() {
		return mShowingError;
	}
	
	public void hide() {
		if (mLastStatus == STATUS_HIDE)
			return;

		mLastStatus = STATUS_HIDE;
		mView.setVisibility(View.GONE);
		mShowingError = false;
	}
	
	/**
	 * Shared by every visible state except sofa, which does the reverse.
	 */
	protected void hideSofaAndShowDivider() {
		if (mSofaView != null)
			mSofaView.setVisibility(View.GONE);

		if (mTopDivider != null)
			mTopDivider.setVisibility(View.VISIBLE);

		if (mBottomDivider != null)
			mBottomDivider.setVisibility(View.VISIBLE);
	}
	
	public void showLoading() {
		if (mLastStatus == STATUS_LOADING)
			return;

		mLastStatus = STATUS_LOADING;
		mView.setVisibility(View.VISIBLE);
		mMoreView.setVisibility(View.GONE);
		mAltView.setVisibility(View.VISIBLE);
		mLoadingView.setVisibility(View.VISIBLE);
		mRetry.setVisibility(View.GONE);
		mText.setText(R.string.ss_loading);
		
		hideSofaAndShowDivider();

		mShowingError = false;
	}

	public void showNoConnection() {
		showError(R.string.ss_error_no_connections);
	}
	
	public void showNetworkError() {
		showError(R.string.ss_error_network_error);
	}
	
	public void showNetworkTimeout() {
		showError(R.string.ss_error_network_timeout);
	}
	
	public void showError() {
		showError(R.string.ss_error_unknown);
	}
	
	/**
	 * Has no early return, so a second error with a different message replaces the first one.
	 */
	public void showError(int text) {
		mLastStatus = STATUS_ERROR;
		mText.setText(text);
		mView.setVisibility(View.VISIBLE);
		mMoreView.setVisibility(View.GONE);
		mAltView.setVisibility(View.VISIBLE);
		mLoadingView.setVisibility(View.GONE);
		mRetry.setVisibility(View.VISIBLE);
		
		hideSofaAndShowDivider();

		mShowingError = true;
	}

	/**
	 * Hides the whole alt view instead of its loading and retry children, which keep whatever
	 * visibility they last had.
	 */
	public void showMore() {
		if (mLastStatus == STATUS_MORE)
			return;

		mLastStatus = STATUS_MORE;
		mView.setVisibility(View.VISIBLE);
		mMoreView.setVisibility(View.VISIBLE);
		mAltView.setVisibility(View.GONE);
		
		hideSofaAndShowDivider();
		
		mShowingError = false;
	}
	
	/**
	 * Changes only the label and leaves mLastStatus as it is.
	 */
	public void setMoreText(int text) {
		mMoreView.setText(text);
	}
	
	/**
	 * Same layout as an error state, but without the retry button or the loading view.
	 */
	public void showText(int text) {
		mLastStatus = STATUS_TEXT;
		mView.setVisibility(View.VISIBLE);
		mMoreView.setVisibility(View.GONE);
		mAltView.setVisibility(View.VISIBLE);
		mLoadingView.setVisibility(View.GONE);
		mRetry.setVisibility(View.GONE);
		mText.setText(text);
		
		hideSofaAndShowDivider();

		mShowingError = false;
	}

	protected abstract void loadMore();

	/**
	 * The only state that hides both dividers and shows the sofa view.
	 */
	public void showSofa() {
		if (mLastStatus == STATUS_SOFA)
			return;
		
		mLastStatus = STATUS_SOFA;
		mView.setVisibility(View.VISIBLE);
		mMoreView.setVisibility(View.GONE);
		mAltView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.GONE);
		mRetry.setVisibility(View.GONE);
		
		if (mSofaView != null)
			mSofaView.setVisibility(View.VISIBLE);

		if (mTopDivider != null)
			mTopDivider.setVisibility(View.GONE);
		
		if (mBottomDivider != null)
			mBottomDivider.setVisibility(View.GONE);
		
		mShowingError = false;
	}
}
