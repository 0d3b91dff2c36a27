/*
 * Draws one dot per page of a ViewPager and registers itself as that pager's page-change listener.
 * mCurrentPage holds the selected page and is redrawn on each selection, and every pager callback
 * is passed on to the optional mListener. The page count is read from the pager's adapter at every
 * measure and draw, so notifyDataSetChanged must follow a change in that count. setCurrentItem
 * dereferences mViewPager, so a pager must be set first.
 */
package com.lansavex.library.utils.pagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One circle per page of the bound ViewPager, centred in the view: the current page's circle is
 * filled, the others are outlined.
 */
public class SDCirclePageIndicator extends View implements SDPageIndicator {

    private static final int COLOR_FILL = 0xFFEE2A24;
    private static final int COLOR_STROKE = 0xFF888888;

    private final float mRadius;
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;

    public SDCirclePageIndicator(Context context) {
        this(context, null);
    }

    public SDCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = 4 * density;
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(COLOR_FILL);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setStrokeWidth(density);
        mPaintStroke.setColor(COLOR_STROKE);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again returns early, so the listener is never added twice to it.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            // The old pager stops driving this view before the new one is bound.
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        // The measured width depends on the page count, so a new pager needs a new layout, not
        // only a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    private int getCount() {
        // This is 0 with no pager or no adapter, so onMeasure reserves no dot width and onDraw
        // draws nothing.
        return mViewPager != null && mViewPager.getAdapter() != null ? mViewPager.getAdapter().getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Dot centres are 4 radii apart, so the dots span (count-1)*4r + 2r. With 3 pages at
        // density 2 (r = 8) that is 64 + 16 = 80, and without padding the width is 82.
        float circles = count > 0 ? (count - 1) * 4 * mRadius + 2 * mRadius : 0;
        int width = (int) (getPaddingLeft() + getPaddingRight() + circles + 2);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 2);
        // resolveSize lets an exact or at-most spec from the parent override the desired size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // circles are 4 radii apart
        float step = 4 * mRadius;
        float totalWidth = (count - 1) * step;
        // This is the first dot's centre. The row of centres, (count-1)*step wide, is centred in
        // the space inside the padding.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - totalWidth) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + i * step;
            // If mCurrentPage lies outside 0..count-1, every dot is drawn outlined.
            canvas.drawCircle(cx, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintStroke);
        }
    }
}
