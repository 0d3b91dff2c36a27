/*
 * Keeps one open/closed flag and one running animator. toggleLeftDrawer and the overlay tap set
 * the flag first, then slideTo animates the content's translationX to the behind width or back to
 * 0. The behind container is shown before opening and hidden only when a closing slide ends
 * without having been replaced. Layout puts both children at the origin, so only the translation
 * moves the content aside.
 */
package com.lansavex.library.navigation;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Left side drawer of the smartphone layout. Built after setContentView, it moves the activity's
 * content into itself and stays in the activity window, so findViewById also finds the views of
 * the behind layout. Child 0 is the behind (left) container, child 1 the content; opening slides
 * the content to the right and covers it with an overlay that closes the drawer on tap.
 */
public class SimpleSideDrawer extends ViewGroup {

    /**
     * The behind container gets this share of the drawer width, for example 864 px of a 1080 px
     * screen.
     */
    private static final float BEHIND_WIDTH_RATIO = 0.8f;

    private final FrameLayout mBehindView;
    private final FrameLayout mAboveView;
    private final View mOverlay;
    /**
     * Milliseconds per slide; a change applies only to slides started later.
     */
    private int mDurationLeft = 300;
    private boolean mClosed = true;
    /**
     * Kept so that a new slide can cancel one still running.
     */
    private ObjectAnimator mAnimator;

    public SimpleSideDrawer(Activity activity) {
        super(activity);
        mBehindView = new FrameLayout(activity);
        // Hidden until the first open. onMeasure and onLayout size it anyway, so its width is
        // known before it is shown.
        mBehindView.setVisibility(View.INVISIBLE);
        mAboveView = new FrameLayout(activity);
        mOverlay = new View(activity);
        mOverlay.setVisibility(View.GONE);
        mOverlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLeftSide();
            }
        });

        // Every existing child is taken from index 0 and appended, which keeps their order. This
        // must run after setContentView, or there is nothing to move.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            mAboveView.addView(child);
        }
        // Added last, so it lies above the moved content and catches taps on it.
        mAboveView.addView(mOverlay, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mBehindView);
        addView(mAboveView);
        // The drawer becomes the only child of the content frame.
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAnimationDurationLeft(int duration) {
        mDurationLeft = duration;
    }

    public void setLeftBehindContentView(int layoutRes) {
        mBehindView.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, mBehindView, true);
    }

    public boolean isClosed() {
        return mClosed;
    }

    public void toggleLeftDrawer() {
        if (mClosed) {
            openLeftSide();
        } else {
            closeLeftSide();
        }
    }

    private void openLeftSide() {
        mClosed = false;
        mBehindView.setVisibility(View.VISIBLE);
        mOverlay.setVisibility(View.VISIBLE);
        // The target is the behind container's laid-out width, for example 864 px. Before the
        // first layout it is 0, and the content does not move.
        slideTo(mBehindView.getWidth());
    }

    public void closeLeftSide() {
        // Closing an already closed drawer does nothing.
        if (mClosed) {
            return;
        }
        mClosed = true;
        mOverlay.setVisibility(View.GONE);
        slideTo(0);
    }

    /**
     * The view over the content while the drawer is open; a tap on it closes the drawer.
     */
    public View getmOverlay() {
        return mOverlay;
    }

    private void slideTo(float x) {
        if (mAnimator != null) {
            // mAnimator is cleared before cancel. The old animation's end callback, which cancel
            // triggers, then fails the identity check and cannot hide the behind view.
            ObjectAnimator previous = mAnimator;
            mAnimator = null;
            previous.cancel();
        }
        // With a single value, the slide starts from the current translation, so an interrupted
        // slide continues from where it stopped.
        mAnimator = ObjectAnimator.ofFloat(mAboveView, "translationX", x).setDuration(mDurationLeft);
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The behind view is hidden only if the drawer is still closed and no newer slide
                // has replaced this one.
                if (mClosed && animation == mAnimator) {
                    mBehindView.setVisibility(View.INVISIBLE);
                }
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        // The behind container is measured at 80% of the width and the content at the full width,
        // both at the full height.
        mBehindView.measure(MeasureSpec.makeMeasureSpec((int) (width * BEHIND_WIDTH_RATIO), MeasureSpec.EXACTLY), exactHeight);
        mAboveView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), exactHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Both children sit at the origin. The content covers the behind view until its
        // translationX moves it aside.
        mBehindView.layout(0, 0, mBehindView.getMeasuredWidth(), mBehindView.getMeasuredHeight());
        mAboveView.layout(0, 0, mAboveView.getMeasuredWidth(), mAboveView.getMeasuredHeight());
    }
}
