package font;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/**
 * Extension of the EditText which allows registration of an OnKeyboardListener. The listener gets called for every key
 * event received by the onKeyPreIme method and decides whether the event is passed on.
 */
public class SDEditTextConditional extends SDFEditText {
  /**
   * Listener to get key events before the soft keyboard handles them.
   */
  public interface OnKeyboardListener {
    /**
     * Return true to let the event reach the normal pre-IME handling. Return false to swallow it,
     * and onKeyPreIme then reports it as not handled.
     */
    boolean onKeyPreIme(SDEditTextConditional editText, int keyCode, KeyEvent event);
  }

  private OnKeyboardListener onKeyboardListener;
  /**
   * 0 means no custom action, and onCreateInputConnection leaves the editor options as the base
   * class set them.
   */
  private int                customImeActionDone;

  /**
   * Default constructor for EditText.
   * 
   * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
   */
  public SDEditTextConditional(final Context context) {
    super(context);
  }

  /**
   * Default constructor for EditText.
   * 
   * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
   * @param attrs The attributes of the XML tag that is inflating the view.
   * @param defStyle The default style to apply to this view. If 0, no style will be applied (beyond what is included in
   *          the theme). This may either be an attribute resource, whose value will be retrieved from the current
   *          theme, or an explicit style resource.
   */
  public SDEditTextConditional(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Default constructor for EditText.
   * 
   * @param context The Context the view is running in, through which it can access the current theme, resources, etc.
   * @param attrs The attributes of the XML tag that is inflating the view.
   */
  public SDEditTextConditional(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Set the OnKeyboardListener for this EditText.
   * 
   * @param onKeyboardListener The OnKeyboardListener to use with the EditText.
   */
  public void setOnKeyboardListener(final OnKeyboardListener onKeyboardListener) {
    this.onKeyboardListener = onKeyboardListener;
  }

  @Override
  public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
    // With no listener registered, every key event passes through unchanged.
    final boolean doKeyEvent = (this.onKeyboardListener != null) ? this.onKeyboardListener.onKeyPreIme(this, keyCode,
        event) : true;
    // A veto skips the base handling entirely instead of only changing the return value.
    return (doKeyEvent) ? super.onKeyPreIme(keyCode, event) : false;
  }

  @Override
  public InputConnection onCreateInputConnection(final EditorInfo outAttrs) {
    // The base class fills outAttrs first, so the changes below override its choice.
    final InputConnection conn = super.onCreateInputConnection(outAttrs);
    if (this.customImeActionDone != 0) {
      // The low byte of imeOptions holds the action id, which is the same mask as
      // EditorInfo.IME_MASK_ACTION.
      final int actionId = outAttrs.imeOptions & 0xFF;
      // This is a bit test against 6, not an equality check. Ids 2 to 7 are replaced, while 0
      // (unspecified) and 1 (none) are kept.
      if ((actionId & 6) != 0) {
        // Clear the old action before OR-ing in the new one. Otherwise the bits merge, for example
        // 6 | 3 gives 7.
        outAttrs.imeOptions &= ~actionId;
        outAttrs.imeOptions |= this.customImeActionDone;
      }
      // Without clearing this flag the keyboard would not put the action on the Enter key.
      if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
      }
    }
    return conn;
  }

  /**
   * @return Returns the custom IME action used when pressing 'Done' in the soft keyboard.
   */
  public int getCustomImeActionDone() {
    return customImeActionDone;
  }

  /**
   * Sets the IME action that is used when clicking 'Done' in the soft keyboard.
   * 
   * @param customImeActionDone Object to set as the custom IME action used when pressing 'Done' in the soft keyboard.
   */
  public void setCustomImeActionDone(final int customImeActionDone) {
    // This is only read in onCreateInputConnection, so it applies from the next input connection
    // onwards.
    this.customImeActionDone = customImeActionDone;
  }
}
