/*
 * onMeasure and onLayout walk the visible children with the same wrapping rule, so each child is
 * placed where it was measured. A child starts a new line when it is not the first on its line and
 * its right edge would pass the right padding. GONE children take no space. onMeasure records the
 * widest line and the total height; onLayout places the children starting from the left and top
 * padding.
 */
package com.fenvavio.highschool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, starting a new line when the next child would not fit;
 * setHSpacing and setVSpacing set the gaps between children and between lines, in pixels.
 */
public class WrapLineFlowLayout extends ViewGroup {
	private int mHSpacing;
	private int mVSpacing;

	public WrapLineFlowLayout(Context context) {
		super(context);
	}

	public WrapLineFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHSpacing(int hSpacing) {
		mHSpacing = hSpacing;
		requestLayout();
	}

	public void setVSpacing(int vSpacing) {
		mVSpacing = vSpacing;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With no width limit, nothing ever wraps, because lineRight is then close to
		// Integer.MAX_VALUE.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
		int lineRight = maxWidth - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		int usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// The x > left padding test keeps a child wider than the line on a line of its own.
			// For example, with width 200, no padding and spacing 10, children of width 120 and 90
			// wrap, since 130 + 90 > 200.
			if (x > getPaddingLeft() && x + child.getMeasuredWidth() > lineRight) {
				x = getPaddingLeft();
				y += lineHeight + mVSpacing;
				lineHeight = 0;
			}
			usedWidth = Math.max(usedWidth, x + child.getMeasuredWidth());
			x += child.getMeasuredWidth() + mHSpacing;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		// An exact width is kept as it is; otherwise the width is the widest line plus the right
		// padding, capped by the limit.
		int width = widthMode == MeasureSpec.EXACTLY ? maxWidth : Math.min(maxWidth, usedWidth + getPaddingRight());
		// y is the top of the last line, so that line's height plus the bottom padding gives the
		// end of the content.
		int height = resolveSize(y + lineHeight + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int lineRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int childWidth = child.getMeasuredWidth();
			if (x > getPaddingLeft() && x + childWidth > lineRight) {
				x = getPaddingLeft();
				y += lineHeight + mVSpacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + childWidth, y + child.getMeasuredHeight());
			x += childWidth + mHSpacing;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
	}
}
