/*
 * TextView that hands its XML attributes to FontUtils in both attribute constructors:
 * setCustomFont is skipped when isInEditMode is true, and setShadowInDip always runs afterwards.
 * The context-only constructor reaches the two-argument one with null attributes, so both helpers
 * then see null.
 */
package font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telterel.app.ui.R;

public class SDFTextView extends TextView {

  public SDFTextView(final Context context) {
    this(context, null);
  }

  public SDFTextView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    if (!this.isInEditMode()) {
      FontUtils.setCustomFont(this, context, attrs, R.styleable.FontableView, R.styleable.FontableView_font);
    }
    FontUtils.setShadowInDip(this, context, attrs);
  }

  public SDFTextView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    if (!this.isInEditMode()) {
      FontUtils.setCustomFont(this, context, attrs, R.styleable.FontableView, R.styleable.FontableView_font);
    }
    FontUtils.setShadowInDip(this, context, attrs);     
  }

}
