package com.telterel.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that supports being expanded within a ScrollView.
 * <p>
 * Use it in an XML layout with a wrap_content height to have it expanded within a ScrollView.
 * <pre><code>
 * &lt;com.telterel.app.widget.SDExpandedGridView
 *     android:layout_width=&quot;fill_parent&quot;
 *     android:layout_height=&quot;wrap_content&quot;
 *     android:columnWidth=&quot;60dp&quot;
 *     android:horizontalSpacing=&quot;10dp&quot;
 *     android:listSelector=&quot;#00000000&quot;
 *     android:numColumns=&quot;auto_fit&quot;
 *     android:stretchMode=&quot;columnWidth&quot;
 *     android:verticalSpacing=&quot;10dp&quot; /&gt;
 * </code></pre>
 *
 */
public class SDExpandedGridView extends GridView {
    public SDExpandedGridView(Context context, AttributeSet attrs,
        int defStyle) {
        super(context, attrs, defStyle);
    }

    public SDExpandedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SDExpandedGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	int heightSpec = heightMeasureSpec;
        
        if(getLayoutParams().height == LayoutParams.WRAP_CONTENT)
        {
            // The two leftmost bits in the height measure spec have
            // a special meaning, hence we can't use them to describe height.

            heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 7, MeasureSpec.AT_MOST);
        }

        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
