/*
 * Draws a fast-scroll index bar down the right edge of a ListView, with one letter per section
 * from the adapter's SectionIndexer and a large centred preview of the touched letter, and turns
 * vertical touches on the bar into list jumps. The host view forwards onSizeChanged, draw and
 * onTouchEvent to it. onSizeChanged builds the bar rectangle that drawing and hit-testing read.
 * Four states (hidden, showing, visible, hiding), driven by one Handler message, scale the alpha
 * of the bar and its letters by fadeProgress. With auto-fade off the bar is shown once and stays;
 * with it on, it fades out after a touch ends.
 */
package com.telterel.app.widget.indexablelistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class SDIndexScroller
{
    // 状态：隐藏
    private static final int STATE_HIDDEN = 0;
    // 状态：显示中,使用fadeProgress淡入屏幕
    private static final int STATE_SHOWING = 1;
    // 状态：可见的,不要忽略自动隐藏
    private static final int STATE_VISIBLE = 2;
    // 状态:隐藏,使用fadeProgress淡出屏幕
    private static final int STATE_HIDDING = 3;

    private float density = 0;
    private float scaledDensity = 0;
    //宽度
    private int viewWidth;
    private int viewHeight;
    private float previewPadding;
    /**
     * Gap in pixels around the bar, and inside it above the first and below the last letter: 3 *
     * density without auto-fade, 10 * density with it.
     */
    private float indexbarMargin;
    private RectF indexbarRect;

    public int getTextColor()
    {
        return textColor;
    }

    public void setTextColor(int textColor)
    {
        this.textColor = textColor;
    }

    public int getBackgroundColor()
    {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }

    public int getFastscrollLeftPanelOpacity()
    {
        return fastscrollLeftPanelOpacity;
    }

    public void setFastscrollLeftPanelOpacity(int fastscrollLeftPanelOpacity)
    {
        this.fastscrollLeftPanelOpacity = fastscrollLeftPanelOpacity;
    }

    public int getFastscrollPreviewOpacity()
    {
        return fastscrollPreviewOpacity;
    }

    public void setFastscrollPreviewOpacity(int fastscrollPreviewOpacity)
    {
        this.fastscrollPreviewOpacity = fastscrollPreviewOpacity;
    }

    public int getFastscrollTextOpacity()
    {
        return fastscrollTextOpacity;
    }

    public void setFastscrollTextOpacity(int fastscrollTextOpacity)
    {
        this.fastscrollTextOpacity = fastscrollTextOpacity;
    }

    public boolean isAutoFadeEnabled()
    {
        return autoFadeEnabled;
    }

    public void setAutoFadeEnabled(boolean autoFadeEnabled)
    {
        this.autoFadeEnabled = autoFadeEnabled;
        // Only indexbarMargin changes here. rect is built from it in onSizeChanged, so the bar's
        // outer position follows on the next size change, while draw and hit-testing use the new
        // margin at once.
        if(this.autoFadeEnabled)
        {
            indexbarMargin = 10 * density;
        }
        else
        {
            indexbarMargin = 3 * density;
        }
    }
    
    private int textColor;
    private int backgroundColor;
    private float columnWidth;
    
    private int fastscrollLeftPanelOpacity;
    private int fastscrollPreviewOpacity;
    private int fastscrollTextOpacity;
    
    private boolean autoFadeEnabled;

    private int state = STATE_HIDDEN;
    /**
     * Opacity factor from 0 to 1 applied to the bar and its letters; the centred preview does not
     * use it.
     */
    private float fadeProgress;
    private String[] sections;
    /**
     * Index into sections of the letter under the finger, or -1 when nothing is touched and no
     * preview is drawn.
     */
    private int selectedSection = -1;
    private boolean dragging = false;
    
    private ListView listView = null;
    private SectionIndexer sectionIndexer = null;
    /**
     * Bar bounds in view pixels, null until onSizeChanged runs; draw and the touch methods read it
     * directly, so a size change must come first.
     */
    private RectF rect;
    
    public SDIndexScroller(Context context, ListView lv)
    {
        density = context.getResources().getDisplayMetrics().density;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        listView = lv;
        // Takes sections from the list's current adapter if it is a SectionIndexer; otherwise
        // sections stays null and only the empty bar is drawn.
        setAdapter(listView.getAdapter());
        
        columnWidth = 20 * density;
        indexbarMargin = 10 * density;
        previewPadding = 5 * density;
        
        // autoFadeEnabled is still false at this point, so the margin ends at 3 * density until
        // setAutoFadeEnabled is called.
        if(autoFadeEnabled)
        {
            indexbarMargin = 10 * density;
        }
        else
        {
            indexbarMargin = 3 * density;
        }
    }

    public void draw(Canvas canvas)
    {
        // With auto-fade off, a hidden bar is still drawn, at alpha 0 until show() starts the
        // fade-in.
        if(autoFadeEnabled && state == STATE_HIDDEN)
        {
            return;
        }
        
        Paint indexbarPaint = new Paint();
        indexbarPaint.setColor(backgroundColor);
        indexbarPaint.setAlpha((int)(fastscrollLeftPanelOpacity * fadeProgress));
        indexbarPaint.setAntiAlias(true);
        canvas.drawRoundRect(rect, 5 * density, 5 * density, indexbarPaint);
        
        if (sections != null && sections.length > 0)
        {
            if (selectedSection >= 0)
            {
                Paint previewPaint = new Paint();
                previewPaint.setColor(backgroundColor);
                previewPaint.setAlpha(fastscrollPreviewOpacity);
                previewPaint.setAntiAlias(true);
                previewPaint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));

                Paint previewTextPaint = new Paint();
                previewTextPaint.setColor(textColor);
                previewTextPaint.setAntiAlias(true);
                previewTextPaint.setTextSize(50 * scaledDensity);

                float previewTextWidth = previewTextPaint.measureText(sections[selectedSection]);
                // Side of the square preview: the 50sp font height (descent minus ascent) plus
                // previewPadding on both sides; a wider letter does not enlarge it.
                float previewSize = 2 * previewPadding + previewTextPaint.descent() - previewTextPaint.ascent();
                RectF previewRect = new RectF((viewWidth - previewSize) / 2
                        , (viewHeight - previewSize) / 2
                        , (viewWidth - previewSize) / 2 + previewSize
                        , (viewHeight - previewSize) / 2 + previewSize);

                canvas.drawRoundRect(previewRect, 5 * density, 5 * density, previewPaint);
                canvas.drawText(sections[selectedSection], previewRect.left + (previewSize - previewTextWidth) / 2 - 1
                        , previewRect.top + previewPadding - previewTextPaint.ascent() + 1, previewTextPaint);
            }

            Paint indexPaint = new Paint();
            indexPaint.setColor(textColor);
            indexPaint.setAlpha((int)(fastscrollTextOpacity * fadeProgress));
            indexPaint.setAntiAlias(true);
            indexPaint.setTextSize(12 * scaledDensity);

            // Splits the bar height, minus top and bottom margins, evenly; e.g. with density 2,
            // view height 1920 and margin 6 the bar is 1908 px, so each of 27 letters gets (1908 -
            // 12) / 27, about 70.2 px.
            float sectionHeight = (rect.height() - 2 * indexbarMargin) / sections.length;
            float paddingTop = (sectionHeight - (indexPaint.descent() - indexPaint.ascent())) / 2;
            for (int i = 0; i < sections.length; i++)
            {
                float paddingLeft = (columnWidth - indexPaint.measureText(sections[i])) / 2;
                canvas.drawText(sections[i], rect.left + paddingLeft
                        , rect.top + indexbarMargin + sectionHeight * i + paddingTop - indexPaint.ascent(), indexPaint);
            }
        }
    }

    public boolean onTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            // A press starts a drag only when the bar is not hidden and the point is on it; x is
            // compared only with the bar's left edge.
            if (state != STATE_HIDDEN && isTouchInside(ev.getX(), ev.getY()))
            {
                setState(STATE_VISIBLE);
                dragging = true;
                selectedSection = getSectionIndexForY(ev.getY());
                listView.setSelection(sectionIndexer.getPositionForSection(selectedSection));
                return true;
            }
            break;

        case MotionEvent.ACTION_MOVE:
            // Once a drag has started, every move is consumed, even off the bar, so the list does
            // not scroll underneath; only moves on the bar change the selection.
            if (dragging)
            {
                if (isTouchInside(ev.getX(), ev.getY()))
                {
                    selectedSection = getSectionIndexForY(ev.getY());
                    listView.setSelection(sectionIndexer.getPositionForSection(selectedSection));
                }
                return true;
            }
            break;

        case MotionEvent.ACTION_UP:
            if (dragging)
            {
                dragging = false;
                // Clearing the selection removes the preview on the next draw.
                selectedSection = -1;
            }
            // With auto-fade on, a visible bar moves to hiding, which waits 3000 ms before fading;
            // with it off, the bar stays.
            if (state == STATE_VISIBLE )
            {
                if(autoFadeEnabled)
                {
                    setState(STATE_HIDDING);
                }
            }
            break;
        }
        // Unconsumed events return false so the host passes them on to the list.
        return false;
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        viewWidth = w;
        viewHeight = h;
        // Bar hugs the right edge, columnWidth wide and inset by indexbarMargin on the right, top
        // and bottom; e.g. width 1080, density 2, margin 6 gives left 1034 and right 1074.
        rect = new RectF(w - indexbarMargin - columnWidth, indexbarMargin, w - indexbarMargin, h - indexbarMargin);
    }

    public void show()
    {
        if (state == STATE_HIDDEN)
        {
            setState(STATE_SHOWING);
        }
        else if (state == STATE_HIDDING)
        {
            // A bar that is fading out goes back to full opacity and waits another 3000 ms before
            // fading again.
            setState(STATE_HIDDING);
        }
    }

    public void hide()
    {
        // Only a fully visible bar starts fading; hide() does nothing while the bar is showing or
        // already hiding.
        if (state == STATE_VISIBLE)
        {
            setState(STATE_HIDDING);
        }
    }

    public void setAdapter(Adapter adapter)
    {
        if (adapter instanceof SectionIndexer)
        {
            sectionIndexer = (SectionIndexer) adapter;
            sections = (String[]) sectionIndexer.getSections();
        }
    }
    
    // 切换状态并调度动画
    private void setState(int state)
    {
        // Values outside 0..3 are ignored and the state is left unchanged.
        if (state < STATE_HIDDEN || state > STATE_HIDDING)
            return;

        this.state = state;
        switch (this.state)
        {
        // 0
        case STATE_HIDDEN:
            // Hidden and visible both cancel any pending tick; nothing animates until show or a
            // touch changes the state.
            animationHandler.removeMessages(0);
            break;
        // 1
        case STATE_SHOWING:
            fadeProgress = 0;
            scheduleAnimationTick(0);
            break;
        // 2
        case STATE_VISIBLE:
            animationHandler.removeMessages(0);
            break;
        // 3
        case STATE_HIDDING:
            // Fade-out starts from full opacity, and its first tick waits 3000 ms, which is the
            // auto-hide delay.
            fadeProgress = 1;
            scheduleAnimationTick(3000);
            break;
        }
    }

    private boolean isTouchInside(float x, float y)
    {
        return (x >= rect.left && y >= rect.top && y <= rect.top + rect.height());
    }

    private int getSectionIndexForY(float y)
    {
        if (sections == null || sections.length == 0)
            return 0;
        
        // Touches in the top margin clamp to the first letter and those in the bottom margin to
        // the last, so the result stays within 0..sections.length - 1.
        if (y < rect.top + indexbarMargin)
            return 0;

        if (y >= rect.top + rect.height() - indexbarMargin)
            return sections.length - 1;

        // Uses the same slot height as draw; e.g. top 6, margin 6 and slot about 70.2: y = 500
        // gives 488 / 70.2 = 6.95, truncated to 6, which is "F" in the adapter's default index.
        return (int)((y - rect.top - indexbarMargin) / ((rect.height() - 2 * indexbarMargin) / sections.length));
    }

    /**
     * Handler bound to the Looper of the thread that builds the scroller; each tick is message 0
     * and reads the current state to pick its step.
     */
    private Handler animationHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            switch (state)
            {
            case STATE_SHOWING:
                // Closes 20% of the remaining gap each tick, so progress runs 0.2, 0.36, 0.49 and
                // so on. It passes 0.9 on the 11th tick (1 - 0.8^11 = 0.914), where it snaps to 1.
                fadeProgress += 0.2 * (1 - fadeProgress);

                if (fadeProgress > 0.9)
                {
                    fadeProgress = 1;
                    setState(STATE_VISIBLE);
                }

                listView.invalidate();
                // Still queued after the switch to visible; that tick lands in the visible case,
                // which starts the hide when auto-fade is on.
                scheduleAnimationTick(10);
                break;

            case STATE_VISIBLE:
                if(autoFadeEnabled)
                {
                    setState(STATE_HIDDING);
                }
                break;

            case STATE_HIDDING:
                if(autoFadeEnabled)
                {
                    // Drops by 20% each tick, so from 1 it falls below 0.1 on the 11th tick
                    // (0.8^11 = 0.086) and snaps to 0; the tick queued after that finds the hidden
                    // state and stops.
                    fadeProgress -= 0.2 * fadeProgress;

                    if (fadeProgress < 0.1)
                    {
                        fadeProgress = 0;
                        setState(STATE_HIDDEN);
                    }

                    listView.invalidate();
                    scheduleAnimationTick(10);
                }
                break;

            }
        }
    };
    
    private void scheduleAnimationTick(long delay)
    {
        // Any earlier message 0 is removed first, so only one tick is pending at a time.
        animationHandler.removeMessages(0);

        animationHandler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + delay);
    }

    public RectF getRect()
    {
        return rect;
    }

    public float getIndexbarMarginLeft()
    {
        return indexbarMargin;
    }
    
    public float getIndexbarMarginRight()
    {
        return indexbarMargin;
    }
}
