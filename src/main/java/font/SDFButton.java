/*
 * Button that calls FontUtils.setCustomFont only when isInEditMode is false, so a layout editor
 * preview skips the custom font, while FontUtils.setShadowInDip runs in every case. The
 * context-only constructor reaches the two-argument constructor with null attributes.
 */
package font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.telterel.app.ui.R;

public class SDFButton extends Button {

  public SDFButton(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    if (!isInEditMode()) {
      FontUtils.setCustomFont(this, context, attrs, R.styleable.FontableView, R.styleable.FontableView_font);
    }
    FontUtils.setShadowInDip(this, context, attrs);
  }

  public SDFButton(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    if (!isInEditMode()) {
      FontUtils.setCustomFont(this, context, attrs, R.styleable.FontableView, R.styleable.FontableView_font);
    }
    FontUtils.setShadowInDip(this, context, attrs);
  }

  public SDFButton(final Context context) {
    this(context, null);
  }
}
