/*
 * Edit text that swaps its typeface for Open Sans regular or bold, loaded from app assets once and
 * kept in static fields shared by every instance. Bold is chosen only when the typeface from the
 * layout or style is bold at construction.
 */
package com.belrovik.oneconference.helper.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * <p>Use OpenSans fonts</p>
 */
public class OpenSansEditText extends EditText {

  public OpenSansEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setTypeface();
  }

  public OpenSansEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    setTypeface();
  }

  public OpenSansEditText(Context context) {
    super(context);
    setTypeface();

  }

  /**
   * Shared by all instances; filled on the first construction that has assets available.
   */
  public static Typeface tf = null;
  public static Typeface tf_bold = null;

  private void setTypeface() {
    if (tf == null || tf_bold == null) {
      // Without assets the fonts can't be loaded, so the view keeps its default typeface.
      if (getContext().getAssets() == null) {
        return;
      }

      tf_bold = Typeface.createFromAsset(getContext().getAssets(), "fonts/opensans_bold.ttf");

        tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/opensans_regular.ttf");
    }

    if (getTypeface() != null && getTypeface().getStyle() == Typeface.BOLD) {
      setTypeface(tf_bold);
    } else {
      setTypeface(tf);
    }

  }

}
