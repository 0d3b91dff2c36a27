/*
 * Adds the index scroller to the pinned-section list. The scroller exists only while fast scroll
 * is enabled, and this view forwards size changes, drawing, touches and adapter changes to it.
 * Touches go to the scroller first; events it leaves fall through to a fling detector and the
 * list, and a fling shows the bar. With auto-fade off, the view keeps the bar shown and widens its
 * right padding so rows do not run under it.
 */
package com.telterel.app.widget.indexablelistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListAdapter;

public class SDIndexableListView extends SDPinnedListView
{
    private boolean fastScrollEnabled = false;
    private SDIndexScroller scroller = null;
    private GestureDetector gestureDetector = null;
    private int reservedScrollerPadding = 0;
    
    public SDIndexableListView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SDIndexableListView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * These style setters do nothing until setFastScrollEnabled(true) has created the scroller,
     * and disabling fast scroll drops the scroller together with these values.
     */
    public void setFastScrollerBackgroundColor(int color)
    {
        if(scroller != null)
        {
            scroller.setBackgroundColor(color);
        }
    }
    
    public void setFastScrollerTextColor(int color)
    {
        if(scroller != null)
        {
            scroller.setTextColor(color);
        }
    }
    
    public void setFastScrollerPreviewOpacity(int fastscrollPreviewOpacity)
    {
        if(scroller != null)
        {
            scroller.setFastscrollPreviewOpacity(fastscrollPreviewOpacity);
        }
    }
    
    public void setFastScrollerTextOpacity(int fastscrollTextOpacity)
    {
        if(scroller != null)
        {
            scroller.setFastscrollTextOpacity(fastscrollTextOpacity);
        }
    }
    
    public void setFastScrollerLeftPanelOpacity(int fastscrollLeftPanelOpacity)
    {
        if(scroller != null)
        {
            scroller.setFastscrollLeftPanelOpacity(fastscrollLeftPanelOpacity);
        }
    }
    
    public void setAutoFadeEnabled(boolean value)
    {
        if(scroller != null)
        {
            scroller.setAutoFadeEnabled(value);
        }
    }
    
    @Override
    public boolean isFastScrollEnabled()
    {
        return fastScrollEnabled;
    }

    @Override
    public void setFastScrollEnabled(boolean enabled)
    {
        fastScrollEnabled = enabled;
        if (fastScrollEnabled)
        {
            if (scroller == null)
            {
                // The scroller reads the adapter set so far; a later setAdapter call is forwarded
                // to it.
                scroller = new SDIndexScroller(getContext(), this);
            }
        }
        else
        {
            if (scroller != null)
            {
                scroller.hide();
                scroller = null;
            }
        }
    }

    @Override
    public void draw(final Canvas canvas)
    {
        // Drawn after the list so that the bar and preview sit on top of the rows.
        super.draw(canvas);

        if (scroller != null)
        {
            scroller.draw(canvas);

            // show() acts only on a hidden bar, so calling it on every frame starts the fade-in
            // once and then has no effect.
            if(!scroller.isAutoFadeEnabled())
            {
                scroller.show();
            }
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev)
    {
        boolean returnValue = false;

        if (scroller != null)
        {
            if (scroller.onTouchEvent(ev))
            {
                returnValue = true;
            }
        }

        if (!returnValue)
        {
            if (gestureDetector == null)
            {
                // Created on the first touch the scroller does not consume; it only watches for
                // flings and does not affect the return value.
                gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener()
                {

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY)
                    {
                        if (scroller != null)
                        {
                            scroller.show();
                        }
                        return super.onFling(e1, e2, velocityX, velocityY);
                    }
                });
            }
            gestureDetector.onTouchEvent(ev);
            returnValue = super.onTouchEvent(ev);
        }

        return returnValue;
    }

    /**
     * Returning true sends every gesture, including one that starts on a row, to this view's
     * onTouchEvent, where the scroller sees it first.
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev)
    {
        // Intercept ListView's touch event
        return true;
    }

    @Override
    public void setAdapter(final ListAdapter adapter)
    {
        super.setAdapter(adapter);

        if (scroller != null)
        {
            scroller.setAdapter(adapter);
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        if (scroller != null)
        {
            scroller.onSizeChanged(w, h, oldw, oldh);
            
            if(!scroller.isAutoFadeEnabled())
            {
                int scrollerSize = Float.valueOf(scroller.getRect().width() + scroller.getIndexbarMarginLeft() + scroller.getIndexbarMarginRight()).intValue();
                // Takes away the amount reserved earlier before adding the new one, so repeated
                // size changes do not stack; e.g. density 2 gives 40 + 6 + 6 = 52, so right
                // padding p becomes p + 52 and stays at p + 52 on later calls.
                setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() - reservedScrollerPadding + scrollerSize, getPaddingBottom());
                reservedScrollerPadding = scrollerSize;
            }
        }
    }

}
