/*
 * Callback contract for swipeable list rows, reporting per-position open, close, move, click,
 * dismissal and choice events.
 */
package com.lansavex.library.utils.swipelistview;

public interface SwipeListViewListener {

	void onOpened(int position, boolean toRight);

	void onClosed(int position, boolean fromRight);

	void onListChanged();

	void onMove(int position, float x);

	void onStartOpen(int position, int action, boolean right);

	void onStartClose(int position, boolean right);

	void onClickFrontView(int position);

	void onClickBackView(int position);

	void onDismiss(int[] reverseSortedPositions);

	void onFirstListItem();

	void onLastListItem();

	/**
	 * The only callback that returns a value: an int swipe mode chosen for the given position.
	 */
	int onChangeSwipeMode(int position);

	void onChoiceChanged(int position, boolean selected);

	void onChoiceStarted();

	void onChoiceEnded();

}
