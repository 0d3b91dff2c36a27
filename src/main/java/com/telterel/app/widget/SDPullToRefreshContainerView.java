package com.telterel.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * <p/>
 * This is a vertical linear layout which contains a refresh header and
 * a list view child. The header sits above the top of
 * the list view. As the list view is pulled down, the header slides downwards.
 * <p/>
 * Once the header is slide beyond a specific threshold, the header will stick
 * at the threshold.
 * <p/>
 * There are currently 4 states:
 * <pre>
 * <b>STATE_IDLE</b> - The refresh view is completely hidden and has a 1px frame.
 * <b>STATE_PULL</b> - The refresh view is being pulled (not beyond the threshold)
 * <b>STATE_RELEASE</b> - The refresh view is being pulled beyond the threshold.
 * <b>STATE_LOADING</b> - The refresh view is "stuck" and waiting to be completed.
 * </pre><p/>
 *
 */
public class SDPullToRefreshContainerView extends LinearLayout {

    /**
     * The refresh view is completely hidden and has a 1px frame.
     */
    final public static int STATE_IDLE = 0;

    /**
     * The refresh view is being pulled, not beyond the refresh threshold.
     */
    final public static int STATE_PULL = 1;

    /**
     * Used when view has been pulled down past the refresh threshold.
     */
    final public static int STATE_RELEASE = 2;

    /**
     * View is locked into position until the refresh is completed.
     */
    final public static int STATE_LOADING = 3;

    private View header;
    private LinearLayout headerContainer;
    private int refreshThreshold = 60; // dips
    private ListView list;

    private int startY;
    private boolean passToList = true;
    private int state;

    private int headerHeight = 60;
    private float lastY;
    private OnChangeStateListener listener;

    public SDPullToRefreshContainerView(Context context)
    {
        super(context);
        init(context);
    }

    public SDPullToRefreshContainerView(Context context, AttributeSet atts)
    {
        super(context, atts);
        init(context);
    }

    public SDPullToRefreshContainerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        // initial state
        this.state = STATE_IDLE;

        float densityFactor = context.getResources().getDisplayMetrics().density;
        refreshThreshold = (int) (refreshThreshold * densityFactor);

        setVerticalFadingEdgeEnabled(false);
        setVerticalScrollBarEnabled(false);
        setOrientation(LinearLayout.VERTICAL);

        headerContainer = new LinearLayout(context);
        addView(headerContainer);

        // set header to 1px tall.
        setRefreshViewHeight(1);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

        // Default refresh view
        TextView headerView = new TextView(context);
        headerView.setLayoutParams(params);
        headerView.setText("Pull to refresh ...");
        setRefreshHeader(headerView);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        boolean handled = true;
        float oldLastY = lastY;
        lastY = ev.getY();

        if (state == STATE_LOADING) {
            handled = super.dispatchTouchEvent(ev);
        }
        else {
            switch (ev.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    startY = (int) ev.getY();
                    if (null != list && list.getVisibility() == View.VISIBLE) {
                        passToList = true;
                        handled = super.dispatchTouchEvent(ev);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (list!=null &&
                            list.getFirstVisiblePosition() == 0 &&
                            (list.getChildCount() == 0 || list.getChildAt(0).getTop() == 0))
                    {
                        if (lastY - oldLastY > 5 || state == STATE_PULL || state == STATE_RELEASE) {
                            passToList = false;
                            handleMove(ev);
                        }
                        else {
                            passToList = true;
                            handled = super.dispatchTouchEvent(ev);
                        }
                    }
                    else if (passToList) {
                        handled = super.dispatchTouchEvent(ev);
                    }
                    else if (lastY - oldLastY > 5 || state == STATE_PULL || state == STATE_RELEASE) {
                        handleMove(ev);
                    }
                    else {
                        handled = super.dispatchTouchEvent(ev);
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (state == STATE_RELEASE) refresh();
                    else setState(STATE_IDLE);
                    if (passToList) {
                        handled = super.dispatchTouchEvent(ev);
                    }
                    break;

                default:
                    handled = super.dispatchTouchEvent(ev);
            }
        }

        return handled;
    }

    private void handleMove(MotionEvent ev)
    {
        int rawDelta;

        int historySize = ev.getHistorySize();
        if (historySize > 0) {
            for (int i = 0; i < historySize; i++) {
                rawDelta = (int) ev.getHistoricalY(i);
                updatePullState(rawDelta - startY);
            }
        } else {
            rawDelta = (int) ev.getY();
            updatePullState(rawDelta - startY);
        }
    }

    /**
     * Handles the delta for a pull operation.
     *
     * @param delta The height of the refresh view. Should be greater than 0.
     */
    private void updatePullState(int delta)
    {
        if (delta > 0) {
            if ((refreshThreshold / 4) <= headerHeight && headerHeight < refreshThreshold) {
                setRefreshViewHeight(delta);
                setState(STATE_PULL);
            }
            else if (headerHeight >= refreshThreshold) {
                if (delta > refreshThreshold) {
                    delta = (int) (refreshThreshold + (delta - refreshThreshold) * refreshThreshold * 1.0f/ delta);
                }

                setRefreshViewHeight(delta);
                setState(STATE_RELEASE);
            }
            else setRefreshViewHeight(delta);
        }
    }

    /**
     * Sets the height of the refresh view. A height of 1 collapses it
     * to a 1px frame.
     *
     * @param height The new height of the refresh view.
     */
    @SuppressLint("NewApi")
	private void setRefreshViewHeight(int height)
    {
        // only change header height iff it has changed.
        if (this.headerHeight != height) {
            if (height == 1) {
                headerContainer.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
            }
            else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

                headerContainer.setLayoutParams(params);
                headerContainer.setGravity(Gravity.TOP);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					float alpha = Integer.valueOf(height).floatValue()
							/ Integer.valueOf(refreshThreshold).floatValue();
					headerContainer.setAlpha(alpha);
				}
            }

            this.headerHeight = height;
        }
    }

    private void setState(int state)
    {
        switch (state) {
            case STATE_IDLE:
                setRefreshViewHeight(1);
                break;

            case STATE_LOADING:
                setRefreshViewHeight(refreshThreshold);
                break;
        }

        this.state = state;
        notifyStateChanged();
    }

    /**
     * Sets the list view that is managed by this component.
     *
     * The list view is automatically sized to the remaining space after the
     * refresh view.
     *
     * @param list The list to manage.
     */
    public void setList(ListView list)
    {
        if (this.list != null) this.removeView(this.list);

        this.list = list;
        if (this.list.getParent() != null) {
            ViewGroup prt = ((ViewGroup) this.list.getParent());
            prt.removeView(this.list);
        }
        this.list.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        this.addView(this.list);
    }

    /**
     * Gets the managed list view.
     *
     * @return The managed list view.
     */
    public ListView getList()
    {
        return this.list;
    }

    public void setRefreshHeader(View header)
    {
        if (this.header != null) {
            headerContainer.removeView(this.header);
        }

        if (header == null) {
            throw new RuntimeException("Please supply a non-null header container.");
        }

        // Make sure the header is at the first position.
        headerContainer.addView(header, 0);
        this.header = header;
    }

    /**
     * Set the state to STATE_LOADING and notify the state listener.
     */
    public void refresh()
    {
        setState(STATE_LOADING);
    }

    /**
     * Call this to complete the refresh and reset refresh view to STATE_IDLE.
     */
    public void completeRefresh()
    {
        setState(STATE_IDLE);
    }

    private void notifyStateChanged()
    {
        if (listener != null) {
            listener.onChangeState(this, state);
        }
    }

    public void setOnChangeStateListener(OnChangeStateListener listener)
    {
        this.listener = listener;
    }

    public static interface OnChangeStateListener
    {
        public void onChangeState(SDPullToRefreshContainerView view, int state);
    }
}
