/*
 * Each public method builds ObjectAnimators on the view's alpha, translation or scale and hands
 * them to start, which plays them together in one AnimatorSet with the given duration and the
 * optional listener. The "in" methods first pass through startIn, which resets the view. The
 * WithScale variants pair the translation with a scale from or to SCALE_MIN. Offsets come from
 * width and height, which fall back to the screen size before layout. The pulse stands apart: a
 * single endlessly reversing animator that stops itself.
 */
package com.lansavex.library.utils;

import android.util.DisplayMetrics;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * Enter and exit animations of the content views. The listener (may be null) always gets
 * onAnimationStart and onAnimationEnd. "In" animations make the view visible and leave it at
 * alpha 1, translation 0, scale 1; "out" animations leave it where their name says and do not
 * change its visibility (the callers do that in onAnimationEnd).
 */
public class AnimationManager {

	/**
	 * Milliseconds for slides and scales.
	 */
	private static final int DURATION = 400;
	/**
	 * Milliseconds for fades.
	 */
	private static final int FADE_DURATION = 300;
	/**
	 * The WithScale variants start from, or end at, 80% of the view's size.
	 */
	private static final float SCALE_MIN = 0.8f;
	/**
	 * The pulse peaks at 120% of the view's size.
	 */
	private static final float PULSE_SCALE = 1.2f;

	public static void animContentFadeIn(View view, Animator.AnimatorListener listener) {
		startIn(view, listener, FADE_DURATION, ObjectAnimator.ofFloat(view, "alpha", 0f, 1f));
	}

	public static void animContentFadeOut(View view, Animator.AnimatorListener listener) {
		start(listener, FADE_DURATION, ObjectAnimator.ofFloat(view, "alpha", 1f, 0f));
	}

	public static void animContentInFromLeft(View view, Animator.AnimatorListener listener) {
		// Starts one full width to the left of its place, for example at -1080 when the view is
		// 1080 px wide.
		startIn(view, listener, DURATION, ObjectAnimator.ofFloat(view, "translationX", -width(view), 0f));
	}

	public static void animContentInFromRight(View view, Animator.AnimatorListener listener) {
		startIn(view, listener, DURATION, ObjectAnimator.ofFloat(view, "translationX", width(view), 0f));
	}

	public static void animContentInFromTop(View view, Animator.AnimatorListener listener) {
		startIn(view, listener, DURATION, ObjectAnimator.ofFloat(view, "translationY", -height(view), 0f));
	}

	public static void animContentOutToLeft(View view, Animator.AnimatorListener listener) {
		// The "out" slides always start from translation 0, whatever the view's current offset.
		start(listener, DURATION, ObjectAnimator.ofFloat(view, "translationX", 0f, -width(view)));
	}

	public static void animContentOutToRight(View view, Animator.AnimatorListener listener) {
		start(listener, DURATION, ObjectAnimator.ofFloat(view, "translationX", 0f, width(view)));
	}

	public static void animContentOutToTop(View view, Animator.AnimatorListener listener) {
		start(listener, DURATION, ObjectAnimator.ofFloat(view, "translationY", 0f, -height(view)));
	}

	public static void animContentScaleIn(View view, Animator.AnimatorListener listener) {
		// Grows from nothing to full size while fading in.
		startIn(view, listener, DURATION,
				ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f),
				ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f),
				ObjectAnimator.ofFloat(view, "alpha", 0f, 1f));
	}

	public static void animContentScaleOut(View view, Animator.AnimatorListener listener) {
		start(listener, DURATION,
				ObjectAnimator.ofFloat(view, "scaleX", 1f, 0f),
				ObjectAnimator.ofFloat(view, "scaleY", 1f, 0f),
				ObjectAnimator.ofFloat(view, "alpha", 1f, 0f));
	}

	public static void animContentInFromTopWithScale(View view, Animator.AnimatorListener listener) {
		// scaleIn returns a nested set. The outer set's duration is passed down to it and to its
		// animators, so all three run for DURATION.
		startIn(view, listener, DURATION, scaleIn(view, ObjectAnimator.ofFloat(view, "translationY", -height(view), 0f)));
	}

	public static void animContentInFromBottomWithScale(View view, Animator.AnimatorListener listener) {
		startIn(view, listener, DURATION, scaleIn(view, ObjectAnimator.ofFloat(view, "translationY", height(view), 0f)));
	}

	public static void animContentInFromLeftWithScale(View view, Animator.AnimatorListener listener) {
		startIn(view, listener, DURATION, scaleIn(view, ObjectAnimator.ofFloat(view, "translationX", -width(view), 0f)));
	}

	public static void animContentInFromRightWithScale(View view, Animator.AnimatorListener listener) {
		startIn(view, listener, DURATION, scaleIn(view, ObjectAnimator.ofFloat(view, "translationX", width(view), 0f)));
	}

	public static void animContentOutToTopWithScale(View view, Animator.AnimatorListener listener) {
		start(listener, DURATION, scaleOut(view, ObjectAnimator.ofFloat(view, "translationY", 0f, -height(view))));
	}

	public static void animContentOutToBottomWithScale(View view, Animator.AnimatorListener listener) {
		start(listener, DURATION, scaleOut(view, ObjectAnimator.ofFloat(view, "translationY", 0f, height(view))));
	}

	public static void animContentOutToLeftWithScale(View view, Animator.AnimatorListener listener) {
		start(listener, DURATION, scaleOut(view, ObjectAnimator.ofFloat(view, "translationX", 0f, -width(view))));
	}

	public static void animContentOutToRightWithScale(View view, Animator.AnimatorListener listener) {
		start(listener, DURATION, scaleOut(view, ObjectAnimator.ofFloat(view, "translationX", 0f, width(view))));
	}

	/**
	 * Pulses the view's scale, one grow and shrink every periodMs, until the view is no longer
	 * shown (MainActivity fades the progress container out to GONE): the running cycle then
	 * cancels itself and the view goes back to scale 1.
	 */
	public static void animContentWithPulse(final View view, int periodMs, Animator.AnimatorListener listener) {
		ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(view,
				PropertyValuesHolder.ofFloat("scaleX", 1f, PULSE_SCALE),
				PropertyValuesHolder.ofFloat("scaleY", 1f, PULSE_SCALE));
		// Each half of the period goes one way. REVERSE alternates grow and shrink, so periodMs
		// 1000 gives 500 ms up and 500 ms down; an odd 999 gives 499.
		pulse.setDuration(periodMs / 2);
		pulse.setRepeatCount(ValueAnimator.INFINITE);
		pulse.setRepeatMode(ValueAnimator.REVERSE);
		pulse.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationRepeat(Animator animation) {
				// Checked only at each repeat, so the pulse stops at most half a period after the
				// view is hidden.
				if (!view.isShown()) {
					// cancel also fires onAnimationEnd, which puts the scale back to 1.
					animation.cancel();
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				view.setScaleX(1f);
				view.setScaleY(1f);
			}
		});
		// The caller's listener is added after the reset listener, so it is told of the end after
		// the scale is reset.
		if (listener != null) {
			pulse.addListener(listener);
		}
		pulse.start();
	}

	/**
	 * An "in" animation: the view is reset to identity and made visible before it starts.
	 */
	private static void startIn(View view, Animator.AnimatorListener listener, int duration, Animator... animators) {
		// These resets undo an earlier "out" animation, such as alpha 0 or an offset off screen,
		// before the view is made visible.
		view.setAlpha(1f);
		view.setTranslationX(0f);
		view.setTranslationY(0f);
		view.setScaleX(1f);
		view.setScaleY(1f);
		view.setVisibility(View.VISIBLE);
		start(listener, duration, animators);
	}

	private static void start(Animator.AnimatorListener listener, int duration, Animator... animators) {
		AnimatorSet set = new AnimatorSet();
		// Every animator has explicit start values, so all of them begin from those values at
		// once.
		set.playTogether(animators);
		start(set, listener, duration);
	}

	private static void start(AnimatorSet set, Animator.AnimatorListener listener, int duration) {
		if (listener != null) {
			set.addListener(listener);
		}
		// The set's duration overrides the duration of each child animator.
		set.setDuration(duration);
		set.start();
	}

	private static Animator scaleIn(View view, Animator translation) {
		AnimatorSet set = new AnimatorSet();
		set.playTogether(translation,
				ObjectAnimator.ofFloat(view, "scaleX", SCALE_MIN, 1f),
				ObjectAnimator.ofFloat(view, "scaleY", SCALE_MIN, 1f));
		return set;
	}

	private static Animator scaleOut(View view, Animator translation) {
		AnimatorSet set = new AnimatorSet();
		set.playTogether(translation,
				ObjectAnimator.ofFloat(view, "scaleX", 1f, SCALE_MIN),
				ObjectAnimator.ofFloat(view, "scaleY", 1f, SCALE_MIN));
		return set;
	}

	/**
	 * The view's own size, or the screen's while it has not been laid out yet.
	 */
	private static float width(View view) {
		DisplayMetrics metrics = view.getResources().getDisplayMetrics();
		// A view not yet laid out has width 0, so the display width is used instead.
		return view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
	}

	private static float height(View view) {
		DisplayMetrics metrics = view.getResources().getDisplayMetrics();
		// Same fallback for the height, using the display height.
		return view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
	}
}
