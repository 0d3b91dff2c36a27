/*
 * AutoCompleteTextView whose attribute constructors pass the inflating XML attributes to
 * FontUtils, first to setCustomFont with the FontableView styleable and its font attribute, then
 * to setShadowInDip. The context-only constructor chains to the two-argument one with null
 * attributes, so both helpers also receive null.
 */
package font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.telterel.app.ui.R;

public class SDFAutoCompleteTextView extends AutoCompleteTextView {

  public SDFAutoCompleteTextView(final Context context) {
    this(context, null);
  }

  public SDFAutoCompleteTextView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    FontUtils.setCustomFont(this, context, attrs, R.styleable.FontableView, R.styleable.FontableView_font);
    FontUtils.setShadowInDip(this, context, attrs);
  }

  public SDFAutoCompleteTextView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    FontUtils.setCustomFont(this, context, attrs, R.styleable.FontableView, R.styleable.FontableView_font);
    FontUtils.setShadowInDip(this, context, attrs);
  }
}
