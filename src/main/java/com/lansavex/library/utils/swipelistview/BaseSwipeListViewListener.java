/*
 * Gives each swipe-list callback a default body, so a class can extend this and react to only some
 * events. Every void callback is empty, and only onChangeSwipeMode returns a value.
 */
package com.lansavex.library.utils.swipelistview;

/**
 * SwipeListViewListener with empty methods, to override only the callbacks needed.
 */
public class BaseSwipeListViewListener implements SwipeListViewListener {

	/**
	 * SwipeListView calls this, and onClosed, only once the front view's slide animation has
	 * ended.
	 */
	@Override
	public void onOpened(int position, boolean toRight) {
	}

	@Override
	public void onClosed(int position, boolean fromRight) {
	}

	@Override
	public void onListChanged() {
	}

	/**
	 * From SwipeListView, x is the front view's translation, clamped to one front-view width
	 * either side.
	 */
	@Override
	public void onMove(int position, float x) {
	}

	@Override
	public void onStartOpen(int position, int action, boolean right) {
	}

	@Override
	public void onStartClose(int position, boolean right) {
	}

	@Override
	public void onClickFrontView(int position) {
	}

	@Override
	public void onClickBackView(int position) {
	}

	@Override
	public void onDismiss(int[] reverseSortedPositions) {
	}

	@Override
	public void onFirstListItem() {
	}

	@Override
	public void onLastListItem() {
	}

	/**
	 * -1: no swipe mode of its own for the row.
	 */
	@Override
	public int onChangeSwipeMode(int position) {
		return -1;
	}

	@Override
	public void onChoiceChanged(int position, boolean selected) {
	}

	@Override
	public void onChoiceStarted() {
	}

	@Override
	public void onChoiceEnded() {
	}
}
