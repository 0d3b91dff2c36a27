package com.lansavex.library.utils.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * ListView whose rows swipe sideways to reveal a back view. A row's root is a ViewGroup whose
 * first child is the back view and whose last child is the front view, laid over it. A horizontal
 * drag moves the front view; released past half its width the row opens (the front slides out and
 * the back stays uncovered), otherwise it closes again. A touch on another row, a tap or
 * closeOpenedItems() closes the opened row. The back view is INVISIBLE while its row is closed,
 * so it gets no touches through the front view.
 */
public class SwipeListView extends ListView {

	private static final int ANIMATION_TIME = 250;
	private static final int SWIPE_ACTION_REVEAL = 0;

	private final int touchSlop;
	private SwipeListViewListener swipeListViewListener;
	private float downX;
	private float downY;
	private int downPosition = INVALID_POSITION;
	private View downRow;
	private boolean swiping;
	private boolean scrolling;
	private float startTranslation;
	private int openedPosition = INVALID_POSITION;
	private boolean openedRight;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// taps that no child of the row takes
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (swipeListViewListener != null) {
					if (position == openedPosition) {
						swipeListViewListener.onClickBackView(position);
					} else {
						swipeListViewListener.onClickFrontView(position);
					}
				}
			}
		});
	}

	public void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
		this.swipeListViewListener = swipeListViewListener;
	}

	/**
	 * Closes the opened row, if any; onClosed follows when it is closed.
	 */
	public void closeOpenedItems() {
		if (openedPosition == INVALID_POSITION) {
			return;
		}
		final int position = openedPosition;
		final boolean fromRight = openedRight;
		openedPosition = INVALID_POSITION;
		View row = getChildAt(position - getFirstVisiblePosition());
		if (getFrontView(row) != null) {
			animateTo(row, position, 0, fromRight);
		} else if (swipeListViewListener != null) {
			swipeListViewListener.onClosed(position, fromRight);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (handleSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (handleSwipe(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Returns true while the event belongs to a horizontal swipe.
	 */
	private boolean handleSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			swiping = false;
			scrolling = false;
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			downRow = downPosition != INVALID_POSITION ? getChildAt(downPosition - getFirstVisiblePosition()) : null;
			if (openedPosition != INVALID_POSITION && downPosition != openedPosition) {
				closeOpenedItems();
			}
			return false;

		case MotionEvent.ACTION_MOVE:
			View front = getFrontView(downRow);
			if (front == null) {
				return false;
			}
			float dx = ev.getX() - downX;
			if (!swiping) {
				float dy = ev.getY() - downY;
				if (scrolling || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
					// a gesture that went vertical first stays a scroll
					scrolling = scrolling || Math.abs(dy) > touchSlop;
					return false;
				}
				swiping = true;
				getParent().requestDisallowInterceptTouchEvent(true);
				// the list stops tracking this gesture as a tap or a scroll
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();

				startTranslation = front.getTranslationX();
				getBackView(downRow).setVisibility(View.VISIBLE);
				if (swipeListViewListener != null) {
					if (downPosition == openedPosition) {
						swipeListViewListener.onStartClose(downPosition, openedRight);
					} else {
						swipeListViewListener.onStartOpen(downPosition, SWIPE_ACTION_REVEAL, dx > 0);
					}
				}
			}
			float width = front.getWidth();
			float x = Math.max(-width, Math.min(width, startTranslation + dx));
			front.setTranslationX(x);
			if (swipeListViewListener != null) {
				swipeListViewListener.onMove(downPosition, x);
			}
			return true;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!swiping) {
				return false;
			}
			swiping = false;
			View swiped = getFrontView(downRow);
			float translation = swiped.getTranslationX();
			boolean wasOpened = downPosition == openedPosition;
			boolean wasRight = openedRight;
			if (Math.abs(translation) > swiped.getWidth() / 2) {
				openedPosition = downPosition;
				openedRight = translation > 0;
				animateTo(downRow, downPosition, openedRight ? swiped.getWidth() : -swiped.getWidth(), openedRight);
			} else {
				if (wasOpened) {
					openedPosition = INVALID_POSITION;
				}
				animateTo(downRow, wasOpened ? downPosition : INVALID_POSITION, 0, wasRight);
			}
			return true;

		default:
			return swiping;
		}
	}

	/**
	 * Slides the row's front view to x, then reports onOpened (x != 0) or onClosed (x == 0) for
	 * position; INVALID_POSITION reports nothing (a row that was not open went back).
	 */
	private void animateTo(final View row, final int position, final float x, final boolean right) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(getFrontView(row), "translationX", x).setDuration(ANIMATION_TIME);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (x == 0) {
					getBackView(row).setVisibility(View.INVISIBLE);
				}
				if (swipeListViewListener != null && position != INVALID_POSITION) {
					if (x == 0) {
						swipeListViewListener.onClosed(position, right);
					} else {
						swipeListViewListener.onOpened(position, right);
					}
				}
			}
		});
		animator.start();
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		resetRows();
	}

	/**
	 * AbsListView calls this after every scroll step too, when new rows may have come in.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		resetRows();
	}

	/**
	 * New and recycled rows are shown closed, except the opened one, which is shown opened, and the
	 * one being dragged.
	 */
	private void resetRows() {
		for (int i = 0; i < getChildCount(); i++) {
			int position = getFirstVisiblePosition() + i;
			View row = getChildAt(i);
			View front = getFrontView(row);
			if (front != null && !(swiping && row == downRow)) {
				if (position != openedPosition) {
					front.setTranslationX(0);
					getBackView(row).setVisibility(View.INVISIBLE);
				} else if (front.getTranslationX() == 0) {
					front.setTranslationX(openedRight ? front.getWidth() : -front.getWidth());
					getBackView(row).setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private static View getFrontView(View row) {
		if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
			ViewGroup group = (ViewGroup) row;
			return group.getChildAt(group.getChildCount() - 1);
		}
		return null;
	}

	private static View getBackView(View row) {
		return ((ViewGroup) row).getChildAt(0);
	}
}
