/*
 * onMeasure and onLayout walk the visible children in the same order with the same break rule, so
 * the rows that are measured are the rows that are placed. GONE children take no space. A child's
 * size includes its margins, and each row is as tall as its tallest child. checkLayoutParams and
 * the generate methods give every child MarginLayoutParams, which both passes cast to.
 */
package com.sellevel.Shift.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children in rows from left to right and starts a new row when the next child does not
 * fit in the width left. Children's margins are kept.
 */
public class AutoAlignLayout extends ViewGroup {

    public AutoAlignLayout(Context context) {
        super(context);
    }

    public AutoAlignLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoAlignLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an UNSPECIFIED width everything goes in one row; otherwise the limit is the given
        // width minus horizontal padding.
        int maxRowWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int rowWidth = 0;
        int rowHeight = 0;
        int widestRow = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            // Each child is measured against the whole spec with no width counted as used, so it
            // is not told how much room is left in its row.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A child that does not fit starts a new row, unless the row is still empty.
            if (rowWidth > 0 && rowWidth + childWidth > maxRowWidth) {
                // Example with a limit of 100 and children 60 and 50 wide: 60 starts row one, 60 +
                // 50 = 110 is over 100, so 50 starts row two. A lone child wider than 100 still
                // gets a row to itself.
                height += rowHeight;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += childWidth;
            rowHeight = Math.max(rowHeight, childHeight);
            // Updated after each child is added, so the measured width is the widest real row, not
            // the limit.
            widestRow = Math.max(widestRow, rowWidth);
        }
        // Adds the last row, which the loop never closes.
        height += rowHeight;
        // resolveSize lets an EXACTLY spec override the content size and caps the content size
        // under AT_MOST.
        setMeasuredDimension(
                resolveSize(widestRow + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Same row breaking as onMeasure, over the width actually given.
        int maxRowWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > 0 && x + childWidth > maxRowWidth) {
                y += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            // Positions add the padding plus the child's left and top margins; the right and
            // bottom margins only widen its slot through childWidth and childHeight.
            int left = getPaddingLeft() + x + lp.leftMargin;
            int top = getPaddingTop() + y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += childWidth;
            rowHeight = Math.max(rowHeight, childHeight);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Lets layout_margin attributes set on children in XML be read.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        if (p instanceof MarginLayoutParams)
            return new MarginLayoutParams((MarginLayoutParams) p);
        // Plain params are converted with zero margins, keeping only their width and height.
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Returning false makes ViewGroup convert the params through generateLayoutParams, so the
        // casts in both layout passes hold.
        return p instanceof MarginLayoutParams;
    }
}
