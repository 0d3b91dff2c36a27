package com.telterel.app.widget.indexablelistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the section row of the first visible row pinned at its top. The next section
 * row pushes the pinned one up as it arrives.
 */
public class SDPinnedListView extends ListView
{
    /**
     * Adapter whose rows of a pinned view type are section rows.
     */
    public interface SDPinnedSectionListAdapter extends ListAdapter
    {
        boolean isItemViewTypePinned(int viewType);
    }

    private View pinnedView = null;
    private int pinnedPosition = -1;

    public SDPinnedListView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SDPinnedListView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(final ListAdapter adapter)
    {
        pinnedView = null;
        pinnedPosition = -1;
        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(final Canvas canvas)
    {
        super.dispatchDraw(canvas);

        final int first = getFirstVisiblePosition();
        final int section = findSectionPosition(first);
        if (section < 0 || getChildCount() == 0)
        {
            return;
        }
        // The section row itself at the very top needs no copy.
        if (section == first && getChildAt(0).getTop() >= getPaddingTop())
        {
            return;
        }
        if (section != pinnedPosition)
        {
            pinnedView = getAdapter().getView(section, pinnedView, this);
            pinnedPosition = section;
        }
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinnedView.layout(0, 0, width, pinnedView.getMeasuredHeight());

        // The next visible section row pushes the pinned one up.
        int offset = 0;
        for (int i = 1; i < getChildCount(); i++)
        {
            if (isPinned(first + i))
            {
                offset = Math.min(0, getChildAt(i).getTop() - getPaddingTop() - pinnedView.getMeasuredHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        pinnedView.draw(canvas);
        canvas.restore();
    }

    private int findSectionPosition(final int position)
    {
        for (int i = position; i >= 0; i--)
        {
            if (isPinned(i))
            {
                return i;
            }
        }
        return -1;
    }

    private boolean isPinned(final int position)
    {
        final ListAdapter adapter = getAdapter();
        return adapter instanceof SDPinnedSectionListAdapter && position < adapter.getCount()
                && ((SDPinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
    }
}
