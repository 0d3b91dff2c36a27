package font;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.telterel.app.ui.R;

import font.utils.SDDialgoFontPreview;

import java.util.HashMap;
import java.util.Map;

/**
 * Applies the FontableView attributes (font file under assets/fonts, shadow in dip) to the font views.
 */
public final class FontUtils {

  /**
   * Typefaces already loaded, by file name: each asset file is read once.
   */
  private static final Map<String, Typeface> FONTS = new HashMap<String, Typeface>();

  private FontUtils() {
  }

  /**
   * Sets the typeface named by the font attribute of the view, if it has one.
   */
  public static void setCustomFont(final TextView view, final Context context, final AttributeSet attrs,
      final int[] styleable, final int fontIndex) {
    if (attrs == null) {
      return;
    }
    final TypedArray a = context.obtainStyledAttributes(attrs, styleable);
    final String fontName = a.getString(fontIndex);
    a.recycle();
    if (fontName != null) {
      final Typeface typeface = getFont(context, fontName);
      if (typeface != null) {
        view.setTypeface(typeface);
      }
    }
  }

  /**
   * Sets the shadow of the view from shadowRadius, shadowDx and shadowDy given in dip and from shadowColor.
   */
  public static void setShadowInDip(final TextView view, final Context context, final AttributeSet attrs) {
    if (attrs == null) {
      return;
    }
    final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontableView);
    final float radius = a.getFloat(R.styleable.FontableView_shadowRadius, 0);
    final float dx = a.getFloat(R.styleable.FontableView_shadowDx, 0);
    final float dy = a.getFloat(R.styleable.FontableView_shadowDy, 0);
    final int color = a.getColor(R.styleable.FontableView_shadowColor, 0);
    a.recycle();
    if (radius > 0 || dx != 0 || dy != 0) {
      view.setShadowLayer(toPixel(context, radius), toPixel(context, dx), toPixel(context, dy), color);
    }
  }

  /**
   * Returns the typeface of assets/fonts/fileName, or null when it can't be read.
   */
  public static Typeface getFont(final Context context, final String fileName) {
    synchronized (FONTS) {
      Typeface typeface = FONTS.get(fileName);
      if (typeface == null) {
        try {
          typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fileName);
          FONTS.put(fileName, typeface);
        }
        catch (final RuntimeException e) {
          LogPrivate.e(FontUtils.class, "font not found: " + fileName, e);
        }
      }
      return typeface;
    }
  }

  /**
   * Shows the dialog that lists every font of assets/fonts.
   */
  public static void testShowFontPreview(final FragmentManager fragmentManager) {
    new SDDialgoFontPreview().show(fragmentManager, "font_preview");
  }

  private static float toPixel(final Context context, final float dip) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
  }
}
